/*
 * Helpers for AMap screens. They merge address-data maps and write the merged address into a bound
 * TextView, apply a shared camera, gesture and my-location setup to a map, and add markers that
 * use a resource icon. The methods are static and keep no state of their own, so callers pass in
 * the map, the views and the data.
 */
package cn.oblavan.manager.utils;

import android.widget.TextView;

import cn.oblavan.manager.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.List;
import java.util.Map;

public class MapUtil {

    public static void endAddressMapCopy(final Map target, final Map source) {

    }

    /**
     * Merges source into target. The "textView" entry is removed from source first, which changes
     * the caller's map, so putAll cannot replace target's own TextView. That view then shows
     * source's "address". If target has no "textView", the data is only copied.
     */
    public static void addressMapCopy(final Map target, final Map source) {
        //合并地址数据，保留目标中的textView并显示地址
        if(source.containsKey("textView")){
            source.remove("textView");
        }
        // Example: target {textView: tv} and source {address: "A", textView: tv2}. source becomes
        // {address: "A"}, target becomes {textView: tv, address: "A"}, and tv then shows "A".
        target.putAll(source);
        if(target.containsKey("textView")){
            TextView textView = (TextView) target.get("textView");
            textView.setText(ResultUtil.getData(source, "address"));
        }
    }

    /**
     * 设置地图通用样式和定位
     */
    public static void setComMap(final MapView mapView, final AMap aMap, final LocationSource locationSource) {
        // moveCamera applies zoom level 16 at once, with no animation, before the other settings.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        UiSettings mUiSettings = aMap.getUiSettings();//实例化UiSettings类
        mUiSettings.setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
        // The built-in locate button is hidden, so locating relies on the LocationSource passed
        // in.
        mUiSettings.setMyLocationButtonEnabled(false);
        //设置地图默认的定位按钮是否显示
        mUiSettings.setZoomGesturesEnabled(true);
        //设置地图是否可以通过手势调整缩放级别
        mUiSettings.setScrollGesturesEnabled(true);
        //设置地图是否可以通过手势滚动地图
        mUiSettings.setGestureScaleByMapCenter(true);
        //设置以地图中心点为手势缩放中心
        aMap.setLocationSource(locationSource);
        // Runs after setLocationSource, so the map already has a source to activate when it starts
        // showing the user's position.
        aMap.setMyLocationEnabled(true);//是否显示自己的位置
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle =
                new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.local2));
        // These ints carry no alpha byte, so as ARGB colours their alpha is 0 and the stroke and
        // accuracy fill are drawn transparent.
        myLocationStyle.strokeColor(0xffffff);
        myLocationStyle.radiusFillColor(0x1122ff);
        myLocationStyle.strokeWidth(2);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * icon is a drawable resource id. The returned Marker lets the caller move or remove the
     * marker later.
     */
    public static Marker addComMark(double latitude, double longitude, AMap aMap, int icon) {
        LatLng latlng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory
                        .fromResource(icon));
        return aMap.addMarker(markerOptions);
    }

    /**
     * 接口回调函数
     */
    public interface onMoveListener {
        void onMove(Marker mMarker, double deltaAngle);
    }

    public static void smoothMove(final AMap aMap, List<LatLng> latList, final int delay, boolean autoAdjust, final onMoveListener callback) {
    }

}
