/*
 * Renders an order's log entries, each a raw Map, as timeline rows. Each row shows a status
 * circle, the description, the role, the operator and the log time. Every value is read by key
 * through getData, and the status is converted with UnitUtil.toInt. Row 0 is styled apart from all
 * other rows.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.DensityUtil;
import cn.oblavan.manager.utils.OrderUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.CusCircle;

import java.util.List;
import java.util.Map;

public class OrderTrackAdapter extends RootAdapter<Map> {

    private Context mContext;

    public OrderTrackAdapter(Context context, List<Map> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getV(R.layout.item_order_track);
        }

        CusCircle ci_status = getH(view, R.id.cc_status);
        ImageView iv_line = getH(view, R.id.iv_line);

        TextView tv_title = getH(view, R.id.tv_title);
        TextView tv_role = getH(view, R.id.tv_role);
        TextView tv_operator = getH(view, R.id.tv_operator);
        TextView tv_date = getH(view, R.id.tv_date);

        Map map = getItem(i);

        int status = UnitUtil.toInt(getData(map, "order_status"));

        // Row 0 is drawn as a filled red circle with a white stroke. Status 8 adds a white label
        // and a 10 dp radius converted to pixels. Any other status leaves it blank with a radius
        // of 15 passed unconverted.
        if (i == 0) {
            if (status != 8) {
                ci_status.setText("");
                ci_status.setCircleColor(Color.parseColor("#e36262"));
                ci_status.setStrokeColor(Color.WHITE);
                ci_status.setCircleRadius(15);
            } else {
                ci_status.setText("完");
                ci_status.setTextColor(Color.parseColor("#ffffff"));
                ci_status.setCircleColor(Color.parseColor("#e36262"));
                ci_status.setStrokeColor(Color.WHITE);
                ci_status.setCircleRadius(DensityUtil.dip2px(mContext, 10));
            }
        } else {
            // Only statuses 2, 5, 30 and 31 get a short label from OrderUtil, in grey inside a 10
            // dp circle. Every other status gets an empty circle of radius 15 with a light grey
            // stroke.
            if (status == 2 || status == 5 || status == 30 || status == 31) {
                ci_status.setText(OrderUtil.setStatusShortStr(status));
                ci_status.setTextColor(Color.parseColor("#999999"));
                ci_status.setStrokeColor(Color.parseColor("#CCCCCC"));
                ci_status.setCircleRadius(DensityUtil.dip2px(mContext, 10));
            } else {
                ci_status.setText("");
                ci_status.setStrokeColor(Color.parseColor("#cccccc"));
                ci_status.setCircleRadius(15);
            }
        }

        int count = getCount();
        // Hides the connector below the last row only, so the line stops at the final entry.
        if (count == i + 1) {
            iv_line.setVisibility(View.INVISIBLE);
        } else {
            iv_line.setVisibility(View.VISIBLE);
        }

        tv_title.setText(getData(map, "log_description"));
        // The raw role value is mapped to display text by OrderUtil.setRoleStr before it is
        // prefixed.
        tv_role.setText("【角色】" + OrderUtil.setRoleStr(getData(map, "role")));
        tv_operator.setText("【操作人】" + getData(map, "operator"));
        // log_time is passed as the string returned by getData and formatted to minute precision.
        tv_date.setText(DateUtil.dateFormat(getData(map, "log_time"), "yyyy-MM-dd HH:mm"));

        return view;
    }
}
