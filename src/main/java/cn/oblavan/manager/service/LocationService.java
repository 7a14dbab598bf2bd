/*
 * A started, unbound service that receives location fixes through `LocationUtil` and saves the
 * latitude, longitude and city to shared preferences for other code to read. When a fix is not
 * positive on both axes and GPS is off, it shows a toast and broadcasts an empty location result.
 * `updatePosition` posts to the driver location endpoint, saves the returned `_nonce` and resets
 * the cached coordinates. `onDestroy` stops location updates and cancels the pending upload.
 */
package cn.oblavan.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.utils.LocationUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SBUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.Utils;

import com.amap.api.location.AMapLocation;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LocationService extends Service {

    private boolean isPing = true;
    private double lat;
    private double lon;

    private LocationUtil mLocationUtil;
    private String _nonce;
    private Map<String, Object> mMap;
    private Callback.Cancelable mCancelable;

    /**
     * Public action and extra-key constants for location broadcasts.
     */
    public static final String INTENT_LOCATION_RESULT = "com.example.LOCATION.RESULT";

    public static final String LOCATION_FAIL = "message";
    private String location_fail;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationUtil = new LocationUtil(this, 20000, false);
        mLocationUtil.setLocationListeners(new LocationUtil.ILocation() {
            @Override
            public void doLocation(AMapLocation location) {
                // Each fix overwrites the cached coordinates used until `updatePosition` succeeds.
                lat = location.getLatitude();
                lon = location.getLongitude();
                String city =location.getCity();
                // Coordinates are stored as strings built by concatenation, for example `"31.2"`.
                SharedPreUtil.setLatitude(LocationService.this, lat + "");
                SharedPreUtil.setLongitude(LocationService.this, lon + "");
                SharedPreUtil.setCity(LocationService.this, city);
                Utils.showPrintLog("获取到定位="+lat+","+lon);
                // Any non-positive coordinate takes this branch. For example, a fix of 0.0, 0.0
                // counts as no position.
                if(!(lat > 0.0 && lon > 0.0)){
                    if(!Utils.testingGPS(LocationService.this)){
                        ToastUtil.show(LocationService.this,getString(R.string.please_open_gps));
                        // An empty string is broadcast so listeners know no usable location was
                        // obtained.
                        SBUtil.sentString(LocationService.this,"",SBUtil.LOCATION_RESULT);
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null `params` is replaced with an empty `ReParam`; `getRP` combines it with the fixed
     * location path.
     */
    public void updatePosition(ReParam params, String msg) {
        if (params == null) {
            params = new ReParam();
        }
        RequestParams rp = params.getRP(this,"/driver/account/location");
        mCancelable = x.http().post(rp, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The nonce from the response replaces the stored one, shared with the fragment
                // request path.
                _nonce = ResultUtil.getTargetStr(result,"_nonce");
                SharedPreUtil.putString(getApplicationContext(),"_nonce",_nonce);
                // Clears the cached fix after a successful upload, until the next location
                // callback sets it again.
                lat=0.0;
                lon=0.0;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showPrintLog("位置上传失败onError==>" + ex);
                ToastUtil.show(LocationService.this,getString(R.string.location_check_net));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Utils.showPrintLog("位置上传取消onCancelled==>" + cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLocationUtil != null){
        mLocationUtil.stopLocation();
            mLocationUtil = null;
        }
        // Only the latest upload is cancelled.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means components cannot bind; the service is used only through
        // `startService`.
        return null;
    }
}
