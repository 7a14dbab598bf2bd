/*
 * Lists cities by region name and shows a check icon on the row whose name matches the city given
 * to the constructor. Row taps are forwarded to the listener set through setOnSelectListener.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.CityBean;
import cn.oblavan.manager.root.RootAdapter;

import java.util.List;

public class SelectCityAdapter extends RootAdapter<CityBean.DataBean> {


    /**
     * Name of the currently chosen city. It is compared to each region name with exact equals, and
     * null marks no row.
     */
    private String city;
    private onSelectCityListener mListener;

    public void setOnSelectListener(onSelectCityListener listener) {
        mListener = listener;
    }

    public SelectCityAdapter(Context context, String city, List<CityBean.DataBean> list) {
        super(context, list);
        this.city = city;
    }


    /**
     * Receives the tapped item and its position in the list.
     */
    public interface onSelectCityListener {
        void onClick(CityBean.DataBean item, int position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getV(R.layout.item_city_select);
        }

        final TextView tv_name = getH(view, R.id.id_tv_city);
        ImageView iv_sel = getH(view, R.id.iv_sel);

        final CityBean.DataBean bean = getItem(position);
        String region_name = bean.getRegion_name();
        tv_name.setText(region_name);

        if (city != null && city.equals(region_name)) {
            iv_sel.setVisibility(View.VISIBLE);
        } else {
            iv_sel.setVisibility(View.GONE);
        }

        // A new click listener is attached on every bind, so a recycled row reports its current
        // item. mListener is read only at tap time and must be set before the user taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick(bean,position);
            }
        });

        return view;
    }
}
