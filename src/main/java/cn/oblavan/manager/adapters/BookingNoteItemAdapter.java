/*
 * Shows consignment orders, each a Map, under one route name given at construction. Each row shows
 * the order number, the driver's real name read from the nested driver JSON, and the amount from
 * UnitUtil.getIntPrice. The remark and the creation time are joined into one text view. When
 * fromType is 2, all five texts are greyed.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class BookingNoteItemAdapter extends RootAdapter<Map> {
    /**
     * The same title is used for every row; the constructor takes it before the data list.
     */
    private String biaoName;

    public BookingNoteItemAdapter(Context context, String biaoName, List<Map> data) {
        super(context, data);
        this.biaoName = biaoName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getV(R.layout.item_booking_note);
        }
        TextView tv_route_name = getH(convertView, R.id.tv_route_name);
        TextView tv_sn = getH(convertView, R.id.tv_sn);
        TextView tv_driver = getH(convertView, R.id.tv_driver);
        TextView tv_price = getH(convertView, R.id.tv_price);
        TextView tv_remark_date = getH(convertView, R.id.tv_remark_date);
        Map map = getItem(position);
        tv_route_name.setText(biaoName);
        tv_sn.setText("托运单号：" + getData(map, "SN"));
        String driver = getData(map, "driver");
        // The driver entry is JSON text, and realname is read from its parsed map.
        Map driverMap = ResultUtil.jsonToMap(driver);
        String realname = getData(driverMap, "realname");
        tv_driver.setText("配送司机：" + realname);
        String intPrice = UnitUtil.getIntPrice(getData(map, "order_amount"));
        tv_price.setText("订单金额：" + intPrice + " 元");
        String remark = "备注："+getData(map, "remark");
        String dateCreate = "订单创建时间："+DateUtil.dateFormat(getData(map, "order_time"), "yyyy-MM-dd HH:mm");
        // The remark and the time formatted as yyyy-MM-dd HH:mm are joined with an HTML line
        // break, and TextUtil.getCharSequence turns that into the text set on the view.
        tv_remark_date.setText(TextUtil.getCharSequence(remark + "<br />" + dateCreate));
        // grey out all texts for this list type
        if(fromType==2){
            tv_route_name.setTextColor(getResources().getColor(R.color.gray_999));
            tv_sn.setTextColor(getResources().getColor(R.color.gray_999));
            tv_driver.setTextColor(getResources().getColor(R.color.gray_999));
            tv_price.setTextColor(getResources().getColor(R.color.gray_999));
            tv_remark_date.setTextColor(getResources().getColor(R.color.gray_999));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }
}
