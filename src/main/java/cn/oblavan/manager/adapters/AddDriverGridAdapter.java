/*
 * Fills a grid of driver cells from a list of driver rows, plus one extra trailing cell that shows
 * the add image. The count is one more than the list size, and getView treats the position equal
 * to the list size as that trailing cell. Every other position binds a driver's avatar, name,
 * busy-status colour and, for idle drivers, the distance from the warehouse. Each call inflates a
 * fresh item view rather than reusing convertView.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.DriverGridBean;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.wight.AutoFitTextView;
import cn.oblavan.manager.wight.CircularImageView;
import cn.oblavan.manager.wight.CusCircle;

import java.util.ArrayList;
import java.util.List;

public class AddDriverGridAdapter extends RootAdapter<DriverGridBean.DataBean.RowsBean> {

    /**
     * Holds the same list that is passed to the superclass. getCount and getView read this
     * reference, so changes to that list show after the next refresh.
     */
    private List<DriverGridBean.DataBean.RowsBean> driverList = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean shape;

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape=shape;
    }

    public AddDriverGridAdapter(Context context, List<DriverGridBean.DataBean.RowsBean> driverList) {
        super(context, driverList);
        this.driverList = driverList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra slot is the add cell: with 3 drivers the count is 4, and position 3 is the add
        // cell.
        return driverList.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.item_add_driver, parent, false);
        CircularImageView civ_headIcon = (CircularImageView) convertView.findViewById(R.id.civ_driver_head);
        CusCircle cc_status = (CusCircle) convertView.findViewById(R.id.cc_status);
        AutoFitTextView tv_distance = (AutoFitTextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_driver_name = (TextView) convertView.findViewById(R.id.tv_driver_name);
        // Trailing add cell; it sets no driver name, so the name view keeps its layout text.
        if (position == driverList.size()) {
            // When fromType is 3 the add image is not set, so the head icon keeps its layout
            // source.
            if(fromType!=3){
                civ_headIcon.setImageResource(R.mipmap.add);
            }
            cc_status.setVisibility(View.GONE);
            tv_distance.setVisibility(View.GONE);
        } else {
            DriverGridBean.DataBean.RowsBean rowsBean = driverList.get(position);
            String avatar = rowsBean.getAvatar();
            BitmapUtil.getIn().setB(civ_headIcon, avatar, R.mipmap.avatar_driver);
            tv_driver_name.setText(rowsBean.getRealname());
            // Status 0, 1 and 2 map to green, red and light grey; any other value leaves the
            // circle in its default colour.
            int busy_status = rowsBean.getBusy_status();
            if (busy_status == 0) {
                cc_status.setCircleColor(getResources().getColor(R.color.text_green));
            } else if (busy_status == 1) {
                cc_status.setCircleColor(getResources().getColor(R.color.message_red));
            } else if (busy_status == 2) {
                cc_status.setCircleColor(getResources().getColor(R.color.gray_light));
            }
            DriverGridBean.DataBean.RowsBean.DriverLocationBean driver_location = rowsBean.getDriver_location();
            // With no location record, the distance view keeps its layout visibility.
            if (driver_location != null) {
                int distance_from_warehouse = driver_location.getDistance_from_warehouse();
                // Distance shows only when it is non-negative and the status is idle 0. For
                // example, 12 for an idle driver gives the label with 12 and KM, while the same
                // distance for a busy driver hides the label but keeps its space (INVISIBLE).
                if (distance_from_warehouse >= 0) {
                    if(busy_status==0) {//空闲状态显示
                        tv_distance.setText("距仓" + distance_from_warehouse + "KM");
                        tv_distance.setVisibility(View.VISIBLE);
                    }else{
                        tv_distance.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tv_distance.setVisibility(View.INVISIBLE);
                }
            }
            // A negative status removes the circle from the layout entirely, rather than leaving a
            // blank space.
            if(busy_status>=0){
                cc_status.setVisibility(View.VISIBLE);
            }else{
                cc_status.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
