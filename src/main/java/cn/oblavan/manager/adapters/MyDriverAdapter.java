/*
 * Shows the manager's drivers from maps in item_my_driver: avatar, nickname, car number and a work
 * status line. work_status picks the dot icon and the label, and for online drivers it adds a
 * distance line. A tap on the phone icon goes to monIClick with the row map and position.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.CircularImageView;

import java.util.List;
import java.util.Map;

public class MyDriverAdapter extends RootAdapter<Map> {

    public MyDriverAdapter(Context context, List<Map> list) {
        super(context, list);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getV(R.layout.item_my_driver);
        }
        CircularImageView ivHead = getH(view, R.id.id_iv_head);
        TextView tvName = getH(view, R.id.tv_name);
        ImageView ivPhone = getH(view, R.id.id_iv_phone);
        TextView tvCarNum = getH(view, R.id.tv_car_num);
        TextView tvStatus = getH(view, R.id.tv_status);
        TextView tvDistance = getH(view, R.id.tv_distance);

        // Final so the phone listener can capture this row's map.
        final Map data = getItem(i);
        //头像
        BitmapUtil.getIn().setB(ivHead, getData(data, "avatar"), R.mipmap.avatar_driver);
        //姓名
        tvName.setText(getData(data, "nickname"));
        //车牌号
        tvCarNum.setText(getData(data, "car_number"));

        // 0 gives offline with a gray dot, 1 or 2 online with a green dot and a distance, and 3
        // busy with a red dot; the distance line is hidden for 0 and 3. Other values change
        // neither icon, label nor distance.
        int workStatus = UnitUtil.toInt(getData(data, "work_status"));
        if (workStatus == 0) {
            //离线
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.point_gray), null, null, null);
            tvStatus.setText("离线");
            tvDistance.setVisibility(View.GONE);
        } else if (workStatus == 1 || workStatus == 2) {
            //在线
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.point_green), null, null, null);
            tvStatus.setText("在线");
            // nearby_distance is shown as given, followed by km, e.g. 2.5 gives 距我约2.5km.
            tvDistance.setText("距我约" + getData(data, "nearby_distance") + "km");
            tvDistance.setVisibility(View.VISIBLE);
        } else if (workStatus == 3) {
            //忙碌
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.point_red), null, null, null);
            tvStatus.setText("忙碌");
            tvDistance.setVisibility(View.GONE);
        }

        // The tap is only reported; what follows is up to the monIClick set on the adapter.
        ivPhone.setOnClickListener(new View.OnClickListener() {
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
