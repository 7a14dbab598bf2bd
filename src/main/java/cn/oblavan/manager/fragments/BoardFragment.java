/*
 * Dashboard screen that shows a map, the current city, and the car and driver counts for that
 * city. The city name comes from stored preferences, from a location fix, or from SelectCityAct.
 * Each source turns the name into a department id by matching region_name against a city list,
 * either cached JSON or a fresh /system/dep_list reply, and then calls /home. All network replies
 * arrive in onComplete, keyed by the type code passed with each request. The location client is
 * created in activate, stopped after its first successful fix, and restarted by the location
 * button or by re-picking the stored city.
 */
package cn.oblavan.manager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.SelectCityAct;
import cn.oblavan.manager.act.SettingAct;
import cn.oblavan.manager.entity.CityBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.MapUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 仪表盘界面
 */
@ContentView(R.layout.fragment_board)
public class BoardFragment extends RootFragment implements AMapLocationListener, LocationSource {

    @ViewInject(R.id.id_mapview)
    private MapView mMapView;

    @ViewInject(R.id.ivLeft)
    private ImageView ivLeft;

    @ViewInject(R.id.tvLeft)
    private TextView tvLeft;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.tv_car_count)
    private TextView tvCarCount;

    @ViewInject(R.id.tv_driver_count)
    private TextView tvDriverCount;

    private AMap aMap;

    /**
     * Map-side listener handed over in activate; forwarding a fix to it is what lets the map draw
     * the current position.
     */
    private OnLocationChangedListener mLocationListener;
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mapLocationClient = null;
    private DialogUtils mDialogUtils;

    /**
     * One-shot flag set by the location button and by re-selecting the stored city, so the next
     * successful fix also recenters the camera; it is cleared when that fix is handled.
     */
    private boolean isLocal;

    /**
     * These codes double as request codes. city is both the SelectCityAct request code and the
     * response type of the geocoding requestGet, while doCity and doHomeData tag doRequest
     * replies; the three values must stay distinct for onComplete to route them.
     */
    private final int city = 100;
    private final int doCity = 102;
    private final int doHomeData = 103;

    /**
     * 定位获取的纬度
     */
    private double mLat;

    /**
     * 定位获取的经度
     */
    private double mLon;

    private String mCity;

    /**
     * Department id sent as dep_id to /home; it stays 0 until a city name matches or SelectCityAct
     * returns an id.
     */
    private int cityId;

    @Override
    public void initData() {
        ivLeft.setVisibility(View.GONE);
        mCity = SharedPreUtil.getCity(getActivity());
        tvLeft.setText(mCity);
        tvRight.setText(R.string.set);
        Drawable drawable = getResources().getDrawable(R.mipmap.arrow_down_black);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        tvLeft.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.board);
        // 地图
        mMapView.onCreate(getSaveBundle());
        aMap = mMapView.getMap();
        MapUtil.setComMap(mMapView, aMap, this);

        // Tries the cached city list first so counts can load without waiting for the network. The
        // fresh list requested next triggers /home only if tvCarCount is still empty when it
        // arrives.
        setHomeData();
        //获取城市列表，用于刷新首页数据
        doRequest("/system/dep_list", null, doCity);
    }

    private void setHomeData() {
        //获取选择城市后的id
        if (!SharedPreUtil.getString(getActivity(), "cityBean").isEmpty()) {
            String cityJson = SharedPreUtil.getString(getActivity(), "cityBean");
            CityBean bean = new Gson().fromJson(cityJson, CityBean.class);
            List<CityBean.DataBean> cities = bean.getData();
            for (int i = 0; i < cities.size(); i++) {
                int id = cities.get(i).getId();
                String region_name = cities.get(i).getRegion_name();
                if (region_name.equals(mCity)) {
                    cityId = id;
                    doHomeData();
                    break;
                }
            }
        }
    }

    private void doHomeData() {
        ReParam reParam = new ReParam();
        reParam.put("dep_id", cityId);
        reParam.put("device_id", Build.SERIAL);
        doRequest("/home", reParam, doHomeData);
    }

    @Override
    public void onComplete(String result, int type) {
        spm("仪表盘/接口返回：请求码type=" + type + "，接口结果=" + result);
        switch (type) {
            case city:
                //从详细地址中获取城市返回的经纬度
                double[] locationByCityName = Utils.getLocationByCityName(result);
                mLat = locationByCityName[0];
                mLon = locationByCityName[1];
                CameraUpdate cameraUpdate = CameraUpdateFactory.
                        newCameraPosition(new CameraPosition(new LatLng(mLat, mLon),
                                17, 0, 0));
                aMap.moveCamera(cameraUpdate);
                break;
            case doHomeData:
                if (isSuccess(result)) {
                    Map<String, String> data = getContent(result);
                    tvCarCount.setText(getData(data, "car_count"));
                    tvDriverCount.setText(getData(data, "driver_count"));
                } else {
                    ToastUtil.show(getActivity(), getResultMsg(result));
                }
                break;
            case doCity:
                if (isSuccess(result)) {
                    CityBean bean = new Gson().fromJson(result, CityBean.class);
                    List<CityBean.DataBean> cities = bean.getData();
                    if (!TextUtils.isEmpty(mCity)) {
                        for (int i = 0; i < cities.size(); i++) {
                            int id = cities.get(i).getId();
                            String region_name = cities.get(i).getRegion_name();
                            if (region_name.equals(mCity)) {
                                cityId = id;
                                // Skips /home when counts are already displayed, for example when
                                // setHomeData has loaded them from the cached list.
                                if (TextUtils.isEmpty(tvCarCount.getText().toString().trim())) {
                                    doHomeData();
                                }
                                break;
                            }
                        }
                    }
                    // The raw reply is cached under cityBean after matching, so later setHomeData
                    // calls, such as the one after a location fix, can resolve the id without this
                    // request.
                    SharedPreUtil.putString(getActivity(), "cityBean", result);
                }
                break;
        }
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.show(getActivity(), message);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (null != mapLocationClient) {
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }

    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Failed fixes are ignored, and the client keeps polling at its 2000 ms interval until
            // one succeeds.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // 显示系统小蓝点
                mLocationListener.onLocationChanged(aMapLocation);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                mLat = aMapLocation.getLatitude();
                mLon = aMapLocation.getLongitude();
                SharedPreUtil.setLatitude(getActivity(), mLat + "");
                SharedPreUtil.setLongitude(getActivity(), mLon + "");
                // Only a fix requested through isLocal recenters the camera on the device, keeping
                // the zoom just set.
                if (isLocal) {
                    isLocal = false;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(new LatLng(mLat, mLon), aMap.getCameraPosition().zoom, 0, 0));
                    aMap.moveCamera(cameraUpdate);
                }
                // The located city replaces any city picked earlier, and counts are reloaded for
                // it from the cached list.
                mCity = aMapLocation.getCity();
                tvLeft.setText(mCity);
                setHomeData();
                // Stopping here turns the continuous client into a one-shot lookup; each later fix
                // needs startLocation again.
                mapLocationClient.stopLocation();
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mLocationListener = onLocationChangedListener;
        if (null != mLocationListener) {
            mapLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            mapLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(2000);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiScan(true);
            mapLocationClient.setLocationOption(mLocationOption);
            mapLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        if (null != mapLocationClient) {
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }

    @Event(value = {R.id.id_iv_location, R.id.tvLeft, R.id.tvRight})
    private void onEventClick(View view) {
        int viewId = view.getId();
        // The location button needs the client created in activate. tvLeft opens SelectCityAct
        // with the current city under request code city, and tvRight opens settings.
        if (viewId != R.id.id_iv_location) {
            if (viewId != R.id.tvLeft) {
                if (viewId == R.id.tvRight) {
                    IntentUtil.jump(getActivity(), SettingAct.class);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), SelectCityAct.class);
                intent.putExtra("city", mCity);
                startActivityForResult(intent, city);
            }
        } else {
            isLocal = true;
            mapLocationClient.startLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only replies from SelectCityAct; the picker supplies region_name, region and id,
        // with id defaulting to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == city) {
            if (data != null) {
                mCity = data.getStringExtra("region_name");
                String region = data.getStringExtra("region");
                cityId = data.getIntExtra("id", 0);
                tvLeft.setText(mCity);
                doHomeData();
                // If the chosen name contains the stored city, a fresh fix recenters on the
                // device. Otherwise the region and city are geocoded, and the reply moves the
                // camera in the city case of onComplete.
                if (mCity.contains(SharedPreUtil.getCity(getActivity()))) {
                    isLocal = true;
                    mapLocationClient.startLocation();
                } else {
                    requestGet(region, mCity, city);
                }
            }
        }
    }
}
