/*
 * Shows driver search results from Driver.DataBean.RowsBean items in item_driver_query rows,
 * reusing each inflated row through a ViewHolder kept in its tag. Each bind fills the avatar,
 * name, phone, car number and car type, treating null and the text "null" as missing. The whole
 * row opens DriverDetailAct for that driver's id through IntentUtil.jump.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.DriverDetailAct;
import cn.oblavan.manager.entity.Driver;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.wight.CircularImageView;

import java.util.List;

public class DriverQueryAdapter extends RootAdapter<Driver.DataBean.RowsBean> {
    /**
     * Kept for getView, which reads rows from it by position.
     */
    List<Driver.DataBean.RowsBean> list;
    Context context;

    public DriverQueryAdapter(Context context, List<Driver.DataBean.RowsBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up once, when a row is first inflated, and taken from the tag
        // afterwards.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_driver_query, null);
            viewHolder = new ViewHolder();
            viewHolder.civDriverHead = (CircularImageView) convertView.findViewById(R.id.civ_driver_head);
            viewHolder.tvDriverName = (TextView) convertView.findViewById(R.id.tv_driver_name);
            viewHolder.tvCarNum = (TextView) convertView.findViewById(R.id.tv_car_num);
            viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            viewHolder.tvCarType = (TextView) convertView.findViewById(R.id.tv_car_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Driver.DataBean.RowsBean rowsBean = list.get(position);
        String avatar=rowsBean.getAvatar();
        // A missing avatar sets the avatar_driver resource directly instead of going through
        // BitmapUtil.
        if(avatar!=null&&!avatar.isEmpty()&&!avatar.equals("null")){
            BitmapUtil.getIn().setB(viewHolder.civDriverHead,avatar,R.mipmap.avatar_driver);
        }else{
            viewHolder.civDriverHead.setImageResource(R.mipmap.avatar_driver);
        }
        String realname=rowsBean.getRealname();
        // Cleared when missing so a reused row does not keep an earlier driver's name.
        if(realname!=null&&!realname.equals("null")&&!realname.isEmpty())
        viewHolder.tvDriverName.setText(realname);else {
            viewHolder.tvDriverName.setText("");
        }
            String tel=rowsBean.getTel();
            // Shown only when tel is neither null nor the text "null"; otherwise cleared. An empty
            // tel is still written.
            if(tel!=null&&!tel.equals("null")){
                viewHolder.tvTel.setText(tel);
            }else {
                viewHolder.tvTel.setText("");
            }
        String car_number=rowsBean.getCar_number();
        // A missing number makes tvCarNum INVISIBLE, which keeps its space in the layout, and
        // clears the type; the other branch makes it visible again for reused rows. An empty
        // number is still written and shown.
        if(car_number!=null&&!car_number.equals("null")){
        viewHolder.tvCarNum.setText(car_number);
        viewHolder.tvCarType.setText(rowsBean.getCar_type());
            viewHolder.tvCarNum.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvCarNum.setVisibility(View.INVISIBLE);
            viewHolder.tvCarType.setText("");
        }
        // The listener is replaced on each bind, so the captured bean supplies the id of the row
        // shown here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.jump(context, DriverDetailAct.class,rowsBean.getId());
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, stored as that row's tag.
     */
    public class ViewHolder {
         TextView tvDriverName;
        CircularImageView civDriverHead;
        TextView tvCarNum;
        TextView tvCarType;
        TextView tvTel;

    }


}
