/*
 * Fills the fields of a CarDetailAdapter.ViewHolder with the views found in a source by id, and
 * clears them again on unbind. The constructor does all the lookups. unbind sets every field to
 * null and drops the target, so a binding can be released only once.
 */
package cn.oblavan.manager.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.oblavan.manager.R;
import cn.oblavan.manager.wight.CircularImageView;

public class CarDetailAdapter$ViewHolder_ViewBinding<T extends CarDetailAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public CarDetailAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: Finder.findRequiredViewAsType fails when the id is missing or the
    // view is not of the given class, naming the field in its message.
    target.civCar = finder.findRequiredViewAsType(source, R.id.iv_car, "field 'civCar'", ImageView.class);
    target.tvCarNum = finder.findRequiredViewAsType(source, R.id.tv_car_num, "field 'tvCarNum'", TextView.class);
    target.tvCityBranch = finder.findRequiredViewAsType(source, R.id.tv_city_branch, "field 'tvCityBranch'", TextView.class);
    target.tvCarType = finder.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tvCarType'", TextView.class);
    target.tvMile = finder.findRequiredViewAsType(source, R.id.tv_mile, "field 'tvMile'", TextView.class);
    target.llDriver = finder.findRequiredViewAsType(source, R.id.ll_driver, "field 'llDriver'", LinearLayout.class);
    target.civDriverHead = finder.findRequiredViewAsType(source, R.id.civ_driver_head, "field 'civDriverHead'", CircularImageView.class);
    target.tvDriverName = finder.findRequiredViewAsType(source, R.id.tv_driver_name, "field 'tvDriverName'", TextView.class);
    target.tvCityBranch2 = finder.findRequiredViewAsType(source, R.id.tv_city_branch2, "field 'tvCityBranch2'", TextView.class);
    target.tvTel = finder.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.civCar = null;
    target.tvCarNum = null;
    target.tvCityBranch = null;
    target.tvCarType = null;
    target.tvMile = null;
    target.llDriver = null;
    target.civDriverHead = null;
    target.tvDriverName = null;
    target.tvCityBranch2 = null;
    target.tvTel = null;

    this.target = null;
  }
}
