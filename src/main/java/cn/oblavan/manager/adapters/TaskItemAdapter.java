/*
 * Binds each route task Map into a card with a name, two text columns and a date range. The left
 * column holds cargo type and estimated hours, and the right column holds delivery area and daily
 * trips. Each column's two lines are joined with a <br /> tag and passed through
 * TextUtil.getCharSequence. Tapping a card opens BiaoDetailActivity2 with that row's map and the
 * adapter's fromType.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.BiaoDetailActivity2;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * 描述：专线任务
 */
public class TaskItemAdapter extends RootAdapter<Map> {

    
    /**
     * These fields only hold the text last built for a row. Each getView call overwrites them, so
     * they carry nothing from one row to the next.
     */
    private String left;
    private String right;
    private String goods_type;
    private String hasOffer;

    public TaskItemAdapter(Context context, List<Map> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getV(R.layout.item_special_task);
        }

        TextView tv_route_name = getH(view, R.id.tv_route_name);
        TextView tv_left = getH(view, R.id.tv_left);
        TextView tv_right = getH(view, R.id.tv_right);
        TextView tv_date = getH(view, R.id.tv_date);

        //专线任务列表
        final Map data = getItem(i);
        tv_route_name.setText(getData(data, "biao_name"));

        goods_type = "货物类型：" + getData(data, "cargo_type");
        String estimated_time = "预计耗时：" + getData(data, "estimated_time") + "小时";

        // For example, cargo type X and 5 hours give "货物类型：X<br />预计耗时：5小时" before conversion.
        left = goods_type + "<br />" + estimated_time;
        tv_left.setText(TextUtil.getCharSequence(left));


        String distribution_area = "配送区域：" + getData(data, "distribution_area");
        String car_count = "每日配送车次：" + getData(data, "car_count") + "车";

        right = distribution_area + "<br />" + car_count;
        tv_right.setText(TextUtil.getCharSequence(right));

        String start_time = "起止时间：" + getData(data, "distribution_start_date") + " 至 "
                + getData(data, "distribution_end_date");

        tv_date.setText(start_time);

        // fromType is inherited from RootAdapter, and the value 3 greys all four texts with
        // gray_999. Other values set no colour here.
        if (fromType == 3){
            tv_route_name.setTextColor(getResources().getColor(R.color.gray_999));
            tv_left.setTextColor(getResources().getColor(R.color.gray_999));
            tv_right.setTextColor(getResources().getColor(R.color.gray_999));
            tv_date.setTextColor(getResources().getColor(R.color.gray_999));
        }

        // The final data reference lets the listener pass this row's whole map to the detail
        // screen, together with fromType.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.jump(getContext(),BiaoDetailActivity2.class,data,fromType);
            }
        });

        return view;
    }
}
