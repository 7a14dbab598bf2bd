/*
 * Lists cars with their image, plate, type and mileage. When the car has a driver with a real
 * name, it also shows a driver block with the avatar, the name, the department/branch line and the
 * driver's username in the tel view. Views are held in a ViewHolder bound by ButterKnife and
 * stored as the item view's tag, so recycled views skip the lookups.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.CarDetailBean;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.wight.CircularImageView;

import java.util.List;

public class CarDetailAdapter extends RootAdapter<CarDetailBean.DataBean.RowsBean> {
    Context context;
    /**
     * The same list as the superclass; getView reads rows from here by position.
     */
    List<CarDetailBean.DataBean.RowsBean> carLists;
    public CarDetailAdapter(Context context, List<CarDetailBean.DataBean.RowsBean> cars) {
        super(context, cars);
        this.context = context;
        this.carLists=cars;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            // New views are inflated with no parent, and the holder is stored in the tag so a
            // recycled view can reuse its bound views.
            convertView=View.inflate(context, R.layout.item_car_detail,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        CarDetailBean.DataBean.RowsBean rowsBean = carLists.get(position);
        // car_type is dereferenced directly here and below, so each row needs a non-null car type.
        CarDetailBean.DataBean.RowsBean.CarTypeBean car_type = rowsBean.getCar_type();
        BitmapUtil.getIn().setB(holder.civCar,car_type.getImg(),R.mipmap.ic_car);

        holder.tvCarNum.setText(rowsBean.getNumber());
        holder.tvCarType.setText(car_type.getName());
        // For example, kilometer 1200 shows "1200 KM".
        holder.tvMile.setText(rowsBean.getKilometer() + " KM");
        CarDetailBean.DataBean.RowsBean.DriverBean driver = rowsBean.getDriver();
        // Cleared first because the view may be recycled and the text is built by appending below.
        holder.tvCityBranch.setText("");
        // A driver whose toString is empty is treated like no driver, which hides the whole driver
        // block.
        if(driver == null || driver.toString().isEmpty()){
            holder.llDriver.setVisibility(View.GONE);
        }else {
            CarDetailBean.DataBean.RowsBean.DriverBean.DepBean dep = driver.getDep();
            if (dep != null && !dep.toString().isEmpty()) {
                holder.tvCityBranch.setText(dep.getDep_name());
            }
            CarDetailBean.DataBean.RowsBean.DriverBean.BranchBean branch = rowsBean.getDriver().getBranch();
            if (branch != null && !branch.toString().isEmpty()) {
                // The branch is appended after a slash: department "A" and branch "B" give "A/B",
                // and a branch alone gives "/B".
                holder.tvCityBranch.append("/" + branch.getName());
            }
            String realname = driver.getRealname();
            // Without a real name the driver block stays hidden, even when the department and
            // branch were filled.
            if(realname!=null&&!realname.isEmpty()) {
                BitmapUtil.getIn().setB(holder.civDriverHead, driver.getAvatar(), R.mipmap.avatar_driver);
                holder.tvDriverName.setText(realname);
                // The second branch line copies the text composed above.
                holder.tvCityBranch2.setText(holder.tvCityBranch.getText().toString());
                holder.tvTel.setText(driver.getUsername());
                holder.llDriver.setVisibility(View.VISIBLE);
            }else{
                holder.llDriver.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Fields are package-visible so CarDetailAdapter$ViewHolder_ViewBinding can assign them; the
     * constructor binds them from the item view.
     */
    public class ViewHolder {
        @BindView(R.id.iv_car)
        ImageView civCar;
        @BindView(R.id.tv_car_num)
        TextView tvCarNum;
        @BindView(R.id.tv_city_branch)
        TextView tvCityBranch;
        @BindView(R.id.tv_car_type)
        TextView tvCarType;
        @BindView(R.id.tv_mile)
        TextView tvMile;
        @BindView(R.id.ll_driver)
        LinearLayout llDriver;
        @BindView(R.id.civ_driver_head)
        CircularImageView civDriverHead;
        @BindView(R.id.tv_driver_name)
        TextView tvDriverName;
        @BindView(R.id.tv_city_branch2)
        TextView tvCityBranch2;
        @BindView(R.id.tv_tel)
        TextView tvTel;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
