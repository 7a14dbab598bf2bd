/*
 * Lists order records from maps in item_order_record: order number, car plate, driver, status,
 * customer number, remark and dispatch time. The car and driver are nested JSON, parsed with
 * ResultUtil.jsonToMap before their fields are read. OrderUtil.setStatus fills the status view,
 * and status 0 grays the main text. Tapping a row sends its map and position to monIClick.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.OrderUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class OrderRecordAdapter extends RootAdapter<Map> {
    /**
     * Kept for colour lookups in getView.
     */
    private Context mContext;

    public OrderRecordAdapter(Context context, List<Map> list) {
        super(context, list);
        mContext = context;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Inflated only when no reused view is given.
        if (view == null)
            view = getV(R.layout.item_order_record);
        TextView tvOrderSn = getH(view, R.id.tv_order_sn);
        TextView tvCarNum = getH(view, R.id.tv_car_num);
        TextView tvStatus = getH(view, R.id.tv_status);
        TextView tvCustomerSn = getH(view, R.id.tv_customer_sn);
        TextView tvDriverName = getH(view, R.id.tv_driver_name);
        TextView tvRemark = getH(view, R.id.tv_remark);
        TextView tvTime = getH(view, R.id.tv_time);

        final Map data = getItem(i);
        //订单号
        tvOrderSn.setText(getData(data, "SN"));
        //车牌号
        Map carMap = ResultUtil.jsonToMap(getData(data, "car").toString());
        String carNumber = getData(carMap, "number");
        // An empty plate hides tvCarNum with GONE, so it takes no space; a present plate makes it
        // visible again for reused rows.
        if (!TextUtils.isEmpty(carNumber)) {
            tvCarNum.setText(carNumber);
            tvCarNum.setVisibility(View.VISIBLE);
        } else {
            tvCarNum.setVisibility(View.GONE);
        }

        //司机
        Map driverMap = ResultUtil.jsonToMap(getData(data, "driver").toString());
        String driverName = getData(driverMap, "realname");
        // The driver line is written only when a name exists; otherwise it is left empty.
        if (!TextUtils.isEmpty(driverName)) {
            tvDriverName.setText("配送司机：" + driverName);
        } else {
            tvDriverName.setText("");
        }

        //状态
        int status = UnitUtil.toInt(getData(data, "status"));
        // The same status value also decides the text colours further down.
        OrderUtil.setStatus(tvStatus, status);

        //客户单号
        String customerSn = getData(data, "customer_sn");
        // A missing customer number or remark shows 无 after the label, e.g. an empty remark gives
        // 备注：无.
        tvCustomerSn.setText("客户单号：" + (TextUtils.isEmpty(customerSn) ? "无" : customerSn));
        //备注
        String remark = getData(data, "remark");
        tvRemark.setText("备注：" + (TextUtils.isEmpty(remark) ? "无" : remark));

        //出车时间
        tvTime.setText("出车：" + DateUtil.dateFormat(getData(data, "order_time"), "yyyy/MM/dd HH:mm"));

        // Status 0 grays the order number, car number and customer number text; other statuses
        // get the layout's colours back.
        if (status == 0){
            tvOrderSn.setTextColor(mContext.getResources().getColor(R.color.gray));
            tvCarNum.setTextColor(mContext.getResources().getColor(R.color.gray));
            tvCustomerSn.setTextColor(mContext.getResources().getColor(R.color.gray));

        } else {
            // In this branch the order and plate text get the literal #333333, while the customer
            // number uses the gray_66 resource.
            tvOrderSn.setTextColor(Color.parseColor("#333333"));
            tvCarNum.setTextColor(Color.parseColor("#333333"));
            tvCustomerSn.setTextColor(mContext.getResources().getColor(R.color.gray_66));
        }

        // Set again on each bind so it reports the map and position now shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monIClick != null) {
                    monIClick.onClick(data, i);
                }
            }
        });

        return view;

    }


}
