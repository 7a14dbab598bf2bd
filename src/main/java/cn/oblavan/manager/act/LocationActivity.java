/*
 * Shows a point passed in by intent, as a home or a driver location, on an AMap view and lets the
 * user drag the map to pick a nearby place, naming the spot under the centre pin by reverse
 * geocoding. Four flags coordinate the callbacks: isFirstIn skips the first camera settle, isMove
 * and isTrans decide whether camera moves show the searching state and whether geocode results
 * replace the labels, and isLocal records whether the view is on the device fix or on the passed
 * point. mLat and mLon hold the current target, which the navigate button hands through a GPS
 * check and an app choice to an external map app.
 */
package cn.oblavan.manager.act;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.SelectNavigateDialog;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.JZLocationConverter;
import cn.oblavan.manager.utils.MapUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.utils.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_location)
public class LocationActivity extends RootActivity implements AMapLocationListener,
        LocationSource, GeocodeSearch.OnGeocodeSearchListener {

    @ViewInject(R.id.id_ll_address)
    private LinearLayout mLlAddress;
    @ViewInject(R.id.id_tv_searching)
    private TextView mTvSearching;
    @ViewInject(R.id.tv_address)
    private TextView mTvAddress;
    @ViewInject(R.id.tv_address_detail)
    private TextView mTvAddressDetail;
    @ViewInject(R.id.id_mapview)
    private MapView mMapView;
    @ViewInject(R.id.id_iv_choise_point)
    private ImageView ivLocationPoint;

    private String address;
    private String addressDetail;
    private LatLng latLng;
    private double mLat;
    private double mLon;
    private int from;
    /**
     * Serializable map from the "mapkey" extra with latitude, longitude, address and
     * address_detail entries; it is read again on the first location fix.
     */
    private Map mTransmitPointMap;

    private String navigate;
    private GeocodeSearch geocoderSearch;
    private LatLonPoint mCurrentPoint;
    private RegeocodeAddress regeocodeAddress;
    /**
     * Set by the first reverse-geocode result and never cleared; until then camera moves don't
     * show the searching state.
     */
    private boolean isMove = false;
    /**
     * True while the camera returns to the passed point from the location button, so that move
     * neither shows searching nor overwrites the restored labels.
     */
    private boolean isTrans = false;
    /**
     * True while the view shows the device location; the location button toggles between the two
     * views on it.
     */
    private boolean isLocal = false;
    /**
     * Cleared only by the first camera settle; the first location fix also checks it.
     */
    private boolean isFirstIn = true;
    private LocationSource.OnLocationChangedListener mLocationListener;
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mapLocationClient = null;
    private AMap aMap;

    @Override
    public void initData() {
        headBack();
        // The MapView gets onCreate with the saved state before getMap is used.
        mMapView.onCreate(getSaveBundle());
        aMap = mMapView.getMap();
        MapUtil.setComMap(mMapView, aMap, this);

        Intent intent = getIntent();
        // 1 selects the home icon and title; any other value, including the default 0 when the
        // extra is absent, selects the driver ones.
        from = intent.getIntExtra("stringkey", 0);
        mTransmitPointMap = (Map) intent.getSerializableExtra("mapkey");
        address = getData(mTransmitPointMap, "address");
        mTvAddress.setText(address);
        addressDetail = getData(mTransmitPointMap, "address_detail");
        mTvAddressDetail.setText(addressDetail);

        mLat = UnitUtil.toDouble(getData(mTransmitPointMap, "latitude"));
        mLon = UnitUtil.toDouble(getData(mTransmitPointMap, "longitude"));
        // Kept as the return point for the location button; later moves change mLat and mLon but
        // not latLng.
        latLng = new LatLng(mLat, mLon);
        if (from == 1) {
            MapUtil.addComMark(mLat, mLon, aMap, R.mipmap.ic_loca_home);
            ivLocationPoint.setImageResource(R.mipmap.ic_loca_home);
            setHeadName(R.string.loca);
        } else {
            MapUtil.addComMark(mLat, mLon, aMap, R.mipmap.ic_loca_driver);
            ivLocationPoint.setImageResource(R.mipmap.ic_loca_driver);
            setHeadName(R.string.driver_loca);
        }
        initListener();
    }

    private void initListener() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Only after the first geocode result, and not during the return to the passed
                // point, does a move hide the address block and show the search icon; the labels
                // come back in onRegeocodeSearched.
                if (isMove && !isTrans) {
                    isSearching(true);
                    spm("显示搜索中");
                    ivLocationPoint.setImageResource(R.mipmap.map_search);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The first settle, at the map's starting position, is ignored; every later one
                // reverse-geocodes the new centre, which also becomes the navigation target.
                if (!isFirstIn) {
                    mLat = cameraPosition.target.latitude;
                    mLon = cameraPosition.target.longitude;
                    mCurrentPoint = new LatLonPoint(mLat, mLon);
                    // 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    RegeocodeQuery query = new RegeocodeQuery(mCurrentPoint, 200, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(query);
                    spm("移动结束2222");
                } else {
                    isFirstIn = false;
                }
            }
        });
    }

    /**
     * true shows the searching text in place of the address block; false swaps them back.
     */
    private void isSearching(boolean isSearch) {
        if (isSearch) {
            mLlAddress.setVisibility(View.GONE);
            mTvSearching.setVisibility(View.VISIBLE);
        } else {
            mTvSearching.setVisibility(View.GONE);
            mLlAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 地址搜索回调
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The searching text is cleared on every result, whether the search succeeded or not.
        isSearching(false);
        // The labels change only for a user drag whose search succeeded (1000). They stay put on the
        // first camera settle and on the programmatic move back to the passed point.
        if (isMove && !isTrans && !isFirstIn && rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null) {
            // A spot with no POI nearby is named from the formatted address, at the camera centre.
            PoiItem pi = result.getRegeocodeAddress().getPois().isEmpty() ? null : result.getRegeocodeAddress().getPois().get(0);
            regeocodeAddress = result.getRegeocodeAddress();
            String formatAddress;
            // The nearest POI's snippet is preferred as the detail line; without one the whole
            // formatted address is used.
            if (pi != null && pi.getSnippet() != null && !pi.getSnippet().isEmpty()) {
                formatAddress = pi.getSnippet();
            } else {
                formatAddress = result.getRegeocodeAddress().getFormatAddress();
            }
            // Without a POI title the name is the formatted address with province, city and
            // township removed, e.g. "ProvinceCityTownRoad 5" with those three parts gives "Road
            // 5".
            String name = (pi != null && pi.getTitle() != null && !pi.getTitle().isEmpty()) ? pi.getTitle() : formatAddress.replace(regeocodeAddress.getProvince(), "").replace(regeocodeAddress.getCity(), "").replace(regeocodeAddress.getTownship(), "");
            // With a POI the navigation target moves to the POI's own point instead of the camera
            // centre.
            if (pi != null) {
                mLat = pi.getLatLonPoint().getLatitude();
                mLon = pi.getLatLonPoint().getLongitude();
            }
            mTvAddress.setText(name);
            mTvAddressDetail.setText(formatAddress);
        } else {
            // A failed search, or a result that arrives when the labels must not change, only arms
            // the flags. The first result arms isMove. A result from the jump back to the passed
            // point clears isTrans, so later drags update the address again.
            isMove = true;
            isTrans = false;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Failed fixes are ignored, and locating keeps running at the 2000 ms interval until one
        // succeeds.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Passing the fix to the map's listener updates the map's own location display.
                mLocationListener.onLocationChanged(aMapLocation);
                mLat = aMapLocation.getLatitude();
                mLon = aMapLocation.getLongitude();
                // The device fix is saved as strings in preferences before any branch below can
                // replace mLat and mLon.
                SharedPreUtil.setLatitude(LocationActivity.this, mLat + "");
                SharedPreUtil.setLongitude(LocationActivity.this, mLon + "");
                // On first entry the camera goes to the point passed in at zoom 17. That point is
                // kept in latLng (from initData on) for the location button.
                if (isLocal || isFirstIn) {
                    if (isFirstIn) {
                        // On first entry mLat and mLon go back to the passed point, so the device
                        // fix is only saved, not used as the target.
                        mLat = UnitUtil.toDouble(getData(mTransmitPointMap, "latitude"));
                        mLon = UnitUtil.toDouble(getData(mTransmitPointMap, "longitude"));
                        latLng = new LatLng(mLat, mLon);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                                (new CameraPosition(latLng, 17f, 0, 0)));
                    }
                } else {
                    // Reached when neither flag is set, as after the location button restarts
                    // locating: the view switches to the device location, named by its AOI name or
                    // else its POI name, and keeps the current zoom.
                    isLocal = true;
                    String aoiName = aMapLocation.getAoiName();
                    String formatAddress = TextUtils.isEmpty(aoiName) ? aMapLocation.getPoiName() : aoiName;
                    mTvAddress.setText(formatAddress);
                    String addressDetail = aMapLocation.getAddress();
                    // An empty address falls back to street plus street number; a null one is
                    // passed through unchanged.
                    if (addressDetail != null && addressDetail.isEmpty()) {
                        addressDetail = aMapLocation.getStreet() + aMapLocation.getStreetNum();
                    }
                    mTvAddressDetail.setText(addressDetail);
                    ivLocationPoint.setImageResource(R.mipmap.map_search);
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                            (new CameraPosition(new LatLng(mLat, mLon), aMap.getCameraPosition().zoom, 0, 0)));
                }
                // Each successful fix stops the client, so the repeating interval only matters
                // until the first success; the location button starts the client again.
                mapLocationClient.stopLocation();
            }
        }
    }

    /**
     * 定位监听
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Called by the map when its location layer is enabled; the client is created only when a
        // listener is given.
        mLocationListener = onLocationChangedListener;
        if (mLocationListener != null) {
            mapLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mapLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //设置是否单次定位
            mLocationOption.setOnceLocation(false);
            //设置是否允许WiFi扫描
            mLocationOption.setWifiScan(true);
            //给定位客户端对象设置定位参数
            mapLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mapLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Releases the client, and mapLocationClient is null afterwards until activate runs again.
        if (mapLocationClient != null) {
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }

    @Event(value = {R.id.id_iv_location, R.id.tv_navigate})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_location:
                // Not on the device location: locating restarts, and the next fix takes the branch
                // that moves the view to the device location.
                if (!isLocal) {
                    mapLocationClient.startLocation();
                } else {
                    // On the device location: go back to the passed point and restore its labels,
                    // icon and zoom 17. isTrans keeps the following camera callbacks from touching
                    // the labels, and the camera-settle callback then resets mLat and mLon to the
                    // centre.
                    isLocal = false;
                    isTrans = true;
                    mTvAddress.setText(address);
                    mTvAddressDetail.setText(addressDetail);
                    if (from == 1) {
                        ivLocationPoint.setImageResource(R.mipmap.ic_loca_home);
                    } else {
                        ivLocationPoint.setImageResource(R.mipmap.ic_loca_driver);
                    }
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                            (new CameraPosition(latLng, 17f, 0, 0)));
                    // The address block is shown directly, since this move never enters the
                    // searching state.
                    mTvSearching.setVisibility(View.GONE);
                    mLlAddress.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_navigate:
                // The target is the current mLat and mLon (the passed point, the device fix, the
                // dragged centre or a chosen POI) with the address label text; type is always 1.
                Map map = new HashMap();
                map.put("latitude", mLat);
                map.put("longitude", mLon);
                map.put("address", mTvAddress.getText().toString());
                map.put("type", 1);
                initGps(map);
                break;
        }
    }

    private void initGps(final Map map) {
        // With GPS off the user is asked first: cancel still goes on to the app choice, while
        // going to settings ends this flow without opening a map.
        if (!Utils.testingGPS(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
            title.setText(getString(R.string.suggest_open_gps));
            tvCancel.setText(getString(R.string.cancel));
            tvSure.setText(getString(R.string.go_set));
            alert.setView(view);
            final Dialog mDialog = alert.create();
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    showDialog(map);
                }
            });
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            mDialog.show();
        } else {
            showDialog(map);
        }
    }

    private void showDialog(Map map) {
        // The chooser appears when no preference is stored, when it is empty, or when the stored
        // text contains "每次" (every time); otherwise the saved app is used directly.
        if (SharedPreUtil.getString(this, "navigate") == null || SharedPreUtil.getString(this, "navigate").isEmpty() || SharedPreUtil.getString(this, "navigate").contains("每次")) {
            SelectNavigateDialog dialog = new SelectNavigateDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnOnceClickListener(new SelectNavigateDialog.onOnceListener() {
                @Override
                public void onOnceClick() {
                    // Reads the choice from preferences, then resets the stored value to the
                    // "remind me every time" text so the next navigation asks again.
                    navigate = SharedPreUtil.getString(LocationActivity.this, "navigate");
                    SharedPreUtil.putString(LocationActivity.this, "navigate", "每次提醒我");
                    openMap(navigate, map);
                    spm("仅一次=" + navigate);
                }
            });
            dialog.setOnAlwaysClickListener(new SelectNavigateDialog.onAlwaysListener() {
                @Override
                public void onAlwaysClick() {
                    // Keeps the stored choice, so later navigations skip the dialog.
                    navigate = SharedPreUtil.getString(LocationActivity.this, "navigate");
                    openMap(navigate, map);
                    spm("始终=" + navigate);
                }
            });
        } else {
            navigate = SharedPreUtil.getString(this, "navigate");
            openMap(navigate, map);
        }
    }

    private void openMap(String navigate, Map map) {
        // Set before any branch, so it is true even when no app matches.
        SharedPreUtil.setBoolean(this, "isOpenMap", true);
        double latitude = UnitUtil.toDouble(ResultUtil.getData(map, "latitude"));
        double longitude = UnitUtil.toDouble(ResultUtil.getData(map, "longitude"));
        // The choice is matched by substring in this order; a value that matches none opens
        // nothing.
        if (navigate.contains("内置")) {
            spm("传过去的2=" + map);
        } else if (navigate.contains("高德")) {
            IntentUtil.openGaoDeMap(this, latitude, longitude);
        } else if (navigate.contains("百度")) {
            // Coordinates go through gcj02ToBd09 before openBaiDuMap is called, while openGaoDeMap
            // gets them unchanged.
            JZLocationConverter.LatLng latLng = JZLocationConverter.gcj02ToBd09(new JZLocationConverter.LatLng(latitude, longitude));
            IntentUtil.openBaiDuMap(this, latLng.getLatitude(), latLng.getLongitude());
        }
    }

    @Override
    public void onComplete(String result, int tag) {

    }

    @Override
    public void onFailure(String result) {

    }
}
