/*
 * Lets ButterKnife bind a CarDetailAdapter.ViewHolder by creating the binding that fills its view
 * fields from the given source.
 */
package cn.oblavan.manager.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CarDetailAdapter$ViewHolder_ViewBinder implements ViewBinder<CarDetailAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, CarDetailAdapter.ViewHolder target, Object source) {
    return new CarDetailAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
