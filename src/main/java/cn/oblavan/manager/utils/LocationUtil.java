/*
 * Wraps an AMap location client that is configured and started in the constructor in
 * high-accuracy, GPS-first mode, and passes each successful fix to a single ILocation receiver
 * while saving the fix's city through SharedPreUtil. A failed fix switches the shared option
 * object to battery-saving, non-GPS-first mode and calls startLocation again. A later success that
 * reaches a receiver switches the options back. stopLocation destroys the client and drops the
 * reference to it.
 */
package cn.oblavan.manager.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位工具类
 */
public class LocationUtil {

    /**
     * Only receiver of fixes. While it is null, the callback skips both the report and the city
     * save.
     */
    private ILocation mLocation;
    //声明mListener对象，定位监听器
    private LocationListener mListener = new LocationListener();
    //声明mLocationOption对象，定位参数
    private AMapLocationClientOption mLocationOption = null;
    //声明mLocationClient对象，定位客户端
    private AMapLocationClient mapLocationClient = null;

    /**
     * Kept only so the callback can save the city through SharedPreUtil.
     */
    private Context mContext;

    /**
     * Location starts as soon as the object is built. Fixes that arrive before
     * setLocationListeners is called are not reported, and their city is not saved. interval goes
     * straight to setInterval; once=true asks for a single fix.
     */
    public LocationUtil(final Context mContext, long interval, boolean once){
        mapLocationClient = new AMapLocationClient(mContext);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //初始化mListener对象
        mListener = new LocationListener();
        //设置定位监听
        mapLocationClient.setLocationListener(mListener);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The callback also reads this flag: false means the failure branch has switched to
        // battery-saving mode.
        mLocationOption.setGpsFirst(true);//设置优先GPS
        // 设置发送定位请求的时间间隔
        mLocationOption.setInterval(interval);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(10000);
        mLocationOption.setOnceLocation(once);
        //设置定位参数
        mapLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mapLocationClient.startLocation();
        this.mContext = mContext;
    }

    /**
     * Replaces any earlier receiver, so only the latest one gets fixes.
     */
    public void setLocationListeners(ILocation listener){
        this.mLocation = listener;
    }

    public void stopLocation(){
        if(mapLocationClient != null){
            mapLocationClient.stopLocation();//停止定位
            mapLocationClient.onDestroy();//销毁定位客户端
        }
        // Because of the null check above, a second call does nothing more than set the field to
        // null again.
        mapLocationClient = null;
    }

    /**
     * 实现定位监听
     */
    private class LocationListener implements AMapLocationListener{

        //定位回调，成功时通知监听者并保存城市
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if(aMapLocation != null){
                // Any non-zero error code goes to the fallback branch, whether or not a receiver
                // is set.
                if(aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){//为0是定位成功
                    if (mLocation != null){
                        mLocation.doLocation(aMapLocation);

                        String city = aMapLocation.getCity();
                        SharedPreUtil.setCity(mContext,city);

                        // Only the option object is changed here; neither setLocationOption nor
                        // startLocation is called.
                        if(!mLocationOption.isGpsFirst()) {
                            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                            mLocationOption.setGpsFirst(true);
                        }
                    }
                }else{
                    //定位失败，改用低功耗模式重新定位
                    Utils.showPrintLog("AmapError==location_ErrCode=" + aMapLocation.getErrorCode()
                            + ", errInfo=" + aMapLocation.getErrorInfo());
                    // The fallback changes the same option instance that was given to the client
                    // in the constructor.
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                    mLocationOption.setGpsFirst(false);
                    mapLocationClient.startLocation();
                }
            }
        }
    }

    /**
     * Implemented by callers; doLocation runs from the AMap callback only for fixes whose error
     * code is LOCATION_SUCCESS.
     */
    public interface ILocation{
        void doLocation(AMapLocation aMapLocation);
    }
}
