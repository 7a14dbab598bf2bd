/*
 * Shows a driver's current state from the DriverDetailBean passed in the "driver_detail" argument:
 * work and GPS status, time since the last GPS fix, license, audit time and the online and
 * consignment order counts. The current position is turned into a readable address by an
 * asynchronous AMap reverse-geocode, and its callback fills the address row later. The coordinates
 * from initData and the formatted address from that callback are kept in fields, so that tapping
 * the address row can open LocationActivity with them.
 */
package cn.oblavan.manager.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.LocationActivity;
import cn.oblavan.manager.entity.DriverDetailBean;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragent_about_ta)
public class AboutTaFragment extends RootFragment {

    /**
     * Parsed in initData and read again by the click handler; both places treat a value of 0 or
     * below as having no position.
     */
    private double lat,lon;
    /**
     * Stays null until the reverse-geocode callback runs, so a tap before that passes a null
     * address_detail on.
     */
    private String address_detail;
    @ViewInject(R.id.tv_current_add) TextView tvCurrentAdd;
    @ViewInject(R.id.tv_order_status) TextView tvOrderStatus;
    @ViewInject(R.id.tv_gps_status) TextView tvGpsStatus;
    @ViewInject(R.id.tv_gps_time) private TextView tvGpsTime;
    @ViewInject(R.id.tv_license) TextView tvLicense;
    @ViewInject(R.id.tv_hiredate) TextView tvHiredate;
    @ViewInject(R.id.tv_order_count) TextView tvOrderCount;
    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // initData requires the caller to have put the bean under "driver_detail"; without it this
        // line throws.
        DriverDetailBean  detailBean = (DriverDetailBean) arguments.getSerializable("driver_detail");
        DriverDetailBean.DataBean dataBean = detailBean.getData();

        //初始化GeocodeSearch的监听
        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        // The reverse-geocode result shows the first POI's title as the current address, or the
        // formatted address when there is no POI; a failed search shows a failed location. The
        // formatted address is kept so a tap can pass it on to LocationActivity.
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int i) {
                if (result == null || result.getRegeocodeAddress() == null) {
                    tvCurrentAdd.setText(R.string.local_fail);
                    return;
                }
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                List<PoiItem> pois = regeocodeAddress.getPois();
                PoiItem poiItem = pois == null || pois.isEmpty() ? null : pois.get(0);
                tvCurrentAdd.setText(poiItem == null ? regeocodeAddress.getFormatAddress() : poiItem.getTitle());
                address_detail = regeocodeAddress.getFormatAddress();
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) { }
        });

        lat = UnitUtil.toDouble(dataBean.getCur_latitude());
        lon = UnitUtil.toDouble(dataBean.getCur_longitude());
        // Both coordinates must be positive for a query to be sent; for example lat 31.2 with lon
        // 121.5 is queried, while lon 0 shows the failure text at once.
        if(lat > 0 && lon > 0 ){
            LatLonPoint point = new LatLonPoint(lat, lon);
            // The search radius is 200 metres and the point is read in AMap's own coordinate
            // system; the answer arrives later in onRegeocodeSearched above.
            geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
        }else {
            tvCurrentAdd.setText(R.string.local_fail);
        }

        tvOrderStatus.setText(dataBean.getWork_status_text());
        tvGpsStatus.setText(dataBean.getGps_status_text());
      // The elapsed time is the current time minus the bean's GPS timestamp, turned into an int
      // through its string form, then formatted by DateUtil and followed by "前" (ago).
      long passTime = DateUtil.getTime() - dataBean.getGps_time();
      int intPassTime = UnitUtil.toInt(passTime + "");
       tvGpsTime.setText(DateUtil.getFriendlyTime(intPassTime)+"前");
        tvLicense.setText(dataBean.getLicense());
        tvHiredate.setText(dataBean.getAudit_time_text());

        // Joins both counts with two tabs between them; for example 3 online and 5 consignment
        // orders give "线上3单\t\t托运单5单".
        String orderCount = "线上"+dataBean.getOnline_order_count()+"单\t\t托运单"+ dataBean.getOffline_order_count()+"单";
        tvOrderCount.setText(orderCount);
    }

    @Override
    public void onComplete(String result, int requestType) {

    }

    @Override
    public void onFailure(String msg) {

    }

    @Event(value = {R.id.ll_current})
    private void onEventClick(View view){
        switch (view.getId()){
            case R.id.ll_current:
                // Uses the same positive-coordinate check as initData, so LocationActivity opens
                // only when a query was sent; otherwise the failure text is shown as a toast.
                if(lat > 0 && lon >0){
                    Map<String, String> params = new HashMap<String, String>();
                    // Passes the shown address title, the formatted address and both coordinates
                    // as strings; any exception thrown by the jump is only printed.
                    params.put("address",tvCurrentAdd.getText().toString().trim());
                    params.put("address_detail",address_detail);
                    params.put("latitude", lat+"");
                    params.put("longitude", lon+"");
                    try {
                        IntentUtil.jump(getContext(), LocationActivity.class, params, 2);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    ToastUtil.show(getActivity(), getString(R.string.local_fail));
                }
                break;
        }

    }
}
