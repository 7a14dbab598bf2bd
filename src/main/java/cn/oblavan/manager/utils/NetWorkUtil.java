/*
 * Reports connectivity from the active NetworkInfo. checkNet counts an active network in the
 * BLOCKED state as available, and otherwise requires it to be connected or connecting.
 * getNetWorkType maps the result to 1 for Wi-Fi and 0 for any other type or for no network.
 */
package cn.oblavan.manager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接工具类
 */
public class NetWorkUtil {

    /**
     * 判断有无网络
     */
    public static boolean checkNet(Context context) {
        boolean netState = true;
        NetworkInfo info = null;
        // An exception from the lookup is only printed. The code then falls through to the check
        // below, so if info is still null the result is false.
        try {
            info = getNetworkInfo(context);
            if (info != null
                    && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null || !info.isConnectedOrConnecting()) {
            netState = false;
        }
        return netState;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // info comes from a lookup of its own, made before and apart from the one inside checkNet.
        if (checkNet(context)) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
