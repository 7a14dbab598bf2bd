/*
 * Renders car-insurance rows from maps in item_insure. The nested objects last_insurance,
 * car_type, branch, insurance_company and car_owner are JSON text, turned into maps with
 * ResultUtil.jsonToMap before their fields are read. The status sets the colour of the status text
 * and of the expiry note. A tap on the row, the plate line or the insurer line opens CarDetailAct
 * with the car's ids.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.CarDetailAct;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.UnitUtil;

import com.allen.library.SuperTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车险adapter
 */

public class InsureAdapter extends RootAdapter<Map> {

    public InsureAdapter(Context context, List<Map> list) {
        super(context, list);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Only new rows are inflated; child views are fetched through getH on every bind, for new
        // and reused rows alike.
        if (view == null) {
            view = getV(R.layout.item_insure);
        }
        SuperTextView tvNumberStatus = getH(view, R.id.tv_number_status);
        ImageView ivCar = getH(view, R.id.iv_car);
        TextView tvCarType = getH(view, R.id.tv_car_type);
        TextView tvCityBranch = getH(view, R.id.tv_city_branch);
        TextView tvDate = getH(view, R.id.tv_date);
        TextView tvOutDate = getH(view, R.id.tv_out_date);
        SuperTextView tvInsureCom = getH(view, R.id.tv_insure_com);
        TextView tvInsured = getH(view, R.id.tv_insured);
        // Final so the click listener can capture this row's map.
        final Map data = getItem(i);
        //车牌号
        tvNumberStatus.setLeftString(getData(data, "number"));
        // The status, start time, des, insurer and insured are all read from this nested map, not
        // from the row map.
        Map last_insurance = ResultUtil.jsonToMap(getData(data, "last_insurance"));
        //状态文字
        tvNumberStatus.setRightString(getData(last_insurance, "status_text"));
        //状态决定文字颜色
        int status = UnitUtil.toInt(getData(last_insurance, "status"));
        // Statuses 1, 2 and 3 set green, deep yellow and red; other values set no colour here.
        if (status == 1) {
            tvNumberStatus.setRightTextColor(getResources().getColor(R.color.green));
        } else if (status == 2) {
            tvNumberStatus.setRightTextColor(getResources().getColor(R.color.yellow_deep_more));
        } else if (status == 3) {
            tvNumberStatus.setRightTextColor(getResources().getColor(R.color.red_dot));
        }

        //车型
        Map car_type = ResultUtil.jsonToMap(getData(data, "car_type"));
        //车图
        BitmapUtil.getIn().setB(ivCar, getData(car_type, "img"), R.mipmap.ic_car);
        //车型
        tvCarType.setText(getData(car_type, "name"));

        //城市分公司
        Map branch = ResultUtil.jsonToMap(getData(data, "branch"));
        String branchName = getData(branch, "name");
        // When TextUtil.isEmpty reports the name empty, 无 is shown in its place.
        if (!TextUtil.isEmpty(branchName)) {
            tvCityBranch.setText(branchName);
        } else {
            tvCityBranch.setText("无");
        }

        //开始时间
        tvDate.setText(DateUtil.dateFormat(getData(last_insurance, "start_time"), "yyyy年MM月dd日"));

        // des fills tvOutDate, in red unless the status is 1; a status of 1 gives gray_66. A
        // missing des shows 无 in gray_66. E.g. status 2 with a des gives red text.
        String outDate = getData(last_insurance, "des");
        //超时时间
        if (!TextUtil.isEmpty(outDate)) {
            tvOutDate.setText(outDate);
            if (status != 1) {
                tvOutDate.setTextColor(getResources().getColor(R.color.red_dot));
            } else {
                tvOutDate.setTextColor(getResources().getColor(R.color.gray_66));
            }
        } else {
            tvOutDate.setText("无");
            tvOutDate.setTextColor(getResources().getColor(R.color.gray_66));
        }

        //保险公司
        Map insurance_company = ResultUtil.jsonToMap(getData(last_insurance, "insurance_company"));
        tvInsureCom.setRightString(getData(insurance_company, "name"));
        //被保人
        Map car_owner = ResultUtil.jsonToMap(getData(last_insurance, "car_owner"));
        tvInsured.setText(getData(car_owner, "name"));

        // One listener is shared by the row and both SuperTextViews, so a tap on any of them opens
        // the same car.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dep_id is fixed at "1"; branch_id, number and car_id come from the row map and
                // reach CarDetailAct through IntentUtil.jump.
                Map map = new HashMap();
                map.put("dep_id", "1");
                map.put("branch_id", getData(data, "branch_id"));
                map.put("number", getData(data, "number"));
                map.put("car_id", getData(data, "id"));
                IntentUtil.jump(getContext(), CarDetailAct.class, map);
            }
        };

        view.setOnClickListener(clickListener);
        tvNumberStatus.setOnClickListener(clickListener);
        tvInsureCom.setOnClickListener(clickListener);

        return view;
    }

}
