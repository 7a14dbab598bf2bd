/*
 * Binds Driver.DataBean.RowsBean items to item_driver rows, reusing inflated rows through a
 * ViewHolder kept in each row's tag. fromType, set through setFromType, picks the row mode: 2
 * hides the checkbox and shows a delete icon, while any other value shows each bean's isSelect
 * flag in the checkbox. A tap on the delete icon goes to the listener given to setOnRowsIClick,
 * with the row's bean and position. Text values that are null or the literal string "null" count
 * as missing.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.Driver;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.wight.CircularImageView;

import java.util.List;

public class DriverAdapter extends RootAdapter<Driver.DataBean.RowsBean> {
    /**
     * Kept for getView, which reads each row from it by position.
     */
    List<Driver.DataBean.RowsBean> list;
    Context context;
    /**
     * 0 unless setFromType changes it; getView reads it on every bind.
     */
    protected int fromType=0;
       /**
        * Optional; while it is null, taps on the delete icon do nothing.
        */
       protected  onRowsIClick monRowsIClick;

    public DriverAdapter(Context context, List<Driver.DataBean.RowsBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up once, when a row is first inflated; a reused row gets them
        // back from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_driver, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            viewHolder.civDriverHead = (CircularImageView) convertView.findViewById(R.id.civ_driver_head);
            viewHolder.tvDriverName = (TextView) convertView.findViewById(R.id.tv_driver_name);
            viewHolder.tvCarNum = (TextView) convertView.findViewById(R.id.tv_car_num);
            viewHolder.tvCarType = (TextView) convertView.findViewById(R.id.tv_car_type);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the delete listener below can capture this row's bean.
        final Driver.DataBean.RowsBean rowsBean = list.get(position);

        if (fromType==2){
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkBox.setChecked(rowsBean.isSelect());
        }
        String avatar=rowsBean.getAvatar();
        // A missing avatar is passed on as an empty string; both branches give
        // R.mipmap.avatar_driver as the third argument.
        if(avatar!=null&&!avatar.isEmpty()&&!avatar.equals("null")){
            BitmapUtil.getIn().setB(viewHolder.civDriverHead,avatar,R.mipmap.avatar_driver);
        }else{
            BitmapUtil.getIn().setB(viewHolder.civDriverHead,"",R.mipmap.avatar_driver);
        }
        String realname=rowsBean.getRealname();
        // Cleared when missing so a reused row does not keep an earlier driver's name.
        if(realname!=null&&!realname.equals("null")&&!realname.isEmpty())
        viewHolder.tvDriverName.setText(realname);else {
            viewHolder.tvDriverName.setText("");
        }
        String car_number=rowsBean.getCar_number();
        // Number and type are set or cleared together, keyed on the number alone: an empty number
        // still writes both, e.g. number "" with type "van" shows "" and "van".
        if(car_number!=null&&!car_number.equals("null")){
        viewHolder.tvCarNum.setText(car_number);
        viewHolder.tvCarType.setText(rowsBean.getCar_type());}else {
            viewHolder.tvCarNum.setText("");
            viewHolder.tvCarType.setText("");
        }
        // Set again on each bind so the captured bean and position match the row now shown.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   if(monRowsIClick!=null){

                       monRowsIClick.onRowsIClick(rowsBean,position);
                   }
            }
        });
        return convertView;
    }
    /**
     * Delete-icon callback; receives the tapped bean and its position in the list.
     */
    public interface onRowsIClick{
          void onRowsIClick(Driver.DataBean.RowsBean rowsBean, int position);
    }

    public class ViewHolder {

        public CheckBox checkBox;
        public TextView tvDriverName;
        CircularImageView civDriverHead;
        TextView tvCarNum;
        TextView tvCarType;
        ImageView ivDelete;


    }
    /**
     * getView reads this on each bind, so a change shows once the list is redrawn.
     */
    public void setFromType(int fromType){
        this.fromType=fromType;
    }
    public void setOnRowsIClick(onRowsIClick monRowsIClick){
       this.monRowsIClick=monRowsIClick;
    }
}
