/*
 * Lists cars with their latest annual verification, each row being a Map. Its car_type, branch and
 * last_annual_verification entries hold JSON text, which ResultUtil.jsonToMap turns into nested
 * maps before they are read. A row shows the plate and status text, the car image and type, the
 * branch name, the end date and a description, with "无" placed wherever the branch, end date or
 * description is empty. Tapping the row or the plate/status view opens CarDetailAct with the car's
 * identifiers.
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
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.UnitUtil;

import com.allen.library.SuperTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnualAdapter extends RootAdapter<Map> {

    public AnnualAdapter(Context context, List<Map> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set again for each position; the views are
        // fetched through getH on the reused view.
        if (convertView == null) {
            convertView = getV(R.layout.item_annual);
        }
        SuperTextView tv_number_status = getH(convertView, R.id.tv_number_status);
        ImageView iv_car = getH(convertView, R.id.iv_car);
        TextView tv_car_type = getH(convertView, R.id.tv_car_type);//车辆类型
        TextView tv_city_branch = getH(convertView, R.id.tv_city_branch);
        TextView tv_date = getH(convertView, R.id.tv_date);
        TextView tv_out_date = getH(convertView, R.id.tv_out_date);

        final Map data = getItem(position);
        String number = getData(data, "number");//车牌
        tv_number_status.setLeftString(number);
        String last_annual_verification = getData(data, "last_annual_verification");
        // The verification entry is JSON text; status, status_text, end_date_text and des are all
        // read from this parsed map.
        Map lastAnnualMap = ResultUtil.jsonToMap(last_annual_verification);
        String status_text = getData(lastAnnualMap, "status_text");
        tv_number_status.setRightString(status_text);
        // colour the status text by the annual verification status
        int status = UnitUtil.toInt(getData(lastAnnualMap, "status"));
        // Only status 1, 2 and 3 change the colour; any other value leaves the right text in
        // whatever colour the view last had.
        if (status == 1) {
            tv_number_status.setRightTextColor(getResources().getColor(R.color.green));
        } else if (status == 2) {
            tv_number_status.setRightTextColor(getResources().getColor(R.color.yellow_deep_more));
        } else if (status == 3) {
            tv_number_status.setRightTextColor(getResources().getColor(R.color.red_dot));
        }
        Map carTypeMap = ResultUtil.jsonToMap(getData(data, "car_type"));
        // The image comes from the car type's img field, with R.mipmap.ic_car passed to
        // BitmapUtil.setB alongside it.
        BitmapUtil.getIn().setB(iv_car,getData(carTypeMap, "img"),R.mipmap.ic_car);
        tv_car_type.setText(getData(carTypeMap, "name"));//车辆类型
        String branch = getData(data, "branch");
        Map branchMap = ResultUtil.jsonToMap(branch);
        String branchName = getData(branchMap, "name");
        if (!TextUtil.isEmpty(branchName)) {
            tv_city_branch.setText(branchName);
        } else {
            tv_city_branch.setText("无");
        }
        String annual_date = getData(lastAnnualMap, "end_date_text");
        if (!TextUtil.isEmpty(annual_date)) {
            tv_date.setText(annual_date);
        } else {
            tv_date.setText("无");
        }
        String out_date = getData(lastAnnualMap, "des");
        if (!TextUtil.isEmpty(out_date)) {
            tv_out_date.setText(out_date);
            // The description turns red for any status other than 1, and grey for status 1.
            if (status!= 1) {
                tv_out_date.setTextColor(getResources().getColor(R.color.red_dot));
            }else{
                tv_out_date.setTextColor(getResources().getColor(R.color.gray_66));
            }
        } else {
            tv_out_date.setText("无");
            tv_out_date.setTextColor(getResources().getColor(R.color.gray_66));
        }

        // One listener is shared by the whole row and the plate/status view, so a tap on either
        // opens the same detail screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra map passes dep_id fixed to "1", plus branch_id, number and the row's
                // id as car_id, to IntentUtil.jump.
                Map map = new HashMap();
                map.put("dep_id", "1");
                map.put("branch_id", getData(data, "branch_id"));
                map.put("number", getData(data, "number"));
                map.put("car_id", getData(data, "id"));
                IntentUtil.jump(AnnualAdapter.this.getContext(), CarDetailAct.class, map);
            }
        };
        convertView.setOnClickListener(clickListener);
        tv_number_status.setOnClickListener(clickListener);
        return convertView;
    }
}
