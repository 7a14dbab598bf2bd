/*
 * Static helpers used across the app: debug-only logging, checks on GPS and running services, a
 * one-second tap guard, character checks on input text, showing the soft keyboard, and reading the
 * first coordinate out of a geocoding JSON reply. The only state kept is the last tap time used by
 * isFastClick.
 */
package cn.oblavan.manager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.oblavan.manager.BuildConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "manager";
    /**
     * Matches one ASCII or full-width punctuation mark. Hyphen, underscore and space are not in
     * the set, so "a_b-c" passes isSymbol while "a.b" does not.
     */
    private static final Pattern SYMBOL = Pattern.compile("[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\～！＠＃￥％…＆＊（）—＋｜｛｝【】‘’；：“”。，、？《》]");
    /**
     * Shared by every caller of isFastClick, so a tap on one screen can make a tap on another
     * count as fast. It starts at 0, so the first call returns false.
     */
    private static long lastClickTime;

    /* 调试日志，只在debug包输出 */
    public static void showPrintLog(String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, msg);
        }
    }

    /* GPS是否打开 */
    public static boolean testingGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off rather than throwing.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /* 服务是否在运行，className为完整类名 */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service so none is cut off. The match is on the
        // exact full class name, so a simple name never matches.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /* 防止快速点击：距上次不到1秒返回true */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Each call is compared with the previous call, whether or not that one was fast. Three
        // calls 900 ms apart after a long pause return false, true, true, so a steady run of quick
        // taps stays blocked.
        boolean fast = time - lastClickTime < 1000;
        lastClickTime = time;
        return fast;
    }

    /* 是否含表情符号 */
    public static boolean isEmoji(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A surrogate half means a character outside the Basic Multilingual Plane, where most
            // emoji are, but rare CJK ideographs there match too. 0x2190–0x2BFF spans the arrow
            // and symbol blocks, and 0x200D and 0xFE0F are the zero-width joiner and the emoji
            // variation selector used inside emoji sequences.
            if (Character.isSurrogate(c) || (c >= 0x2190 && c <= 0x2BFF) || c == 0x200D || c == 0xFE0F) {
                return true;
            }
        }
        return false;
    }

    /* 是否含特殊符号 */
    public static boolean isSymbol(String str) {
        // find() succeeds on a match anywhere, so a single mark anywhere in the string is enough.
        return SYMBOL.matcher(str).find();
    }

    /* 弹出软键盘 */
    public static void showSoftInputMethod(Context context, EditText et) {
        // The input method is then asked with SHOW_IMPLICIT; a null manager only skips that second
        // step.
        EditTextUtil.showKeyBoard(et);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 高德地理编码接口返回的第一个结果，geocodes[0].location为"经度,纬度"
     *
     * @return {纬度, 经度}，没有结果时为{0, 0}
     */
    public static double[] getLocationByCityName(String result) {
        double[] latLon = new double[2];
        try {
            // If the reply is not JSON or has no geocodes, the call throws and is caught here, or
            // the block is skipped. Either way the array keeps its zeros.
            JSONArray geocodes = JSONObject.parseObject(result).getJSONArray("geocodes");
            if (geocodes != null && geocodes.size() > 0) {
                String[] location = geocodes.getJSONObject(0).getString("location").split(",");
                // The reply puts longitude first, so the halves are swapped: "113.75,23.02" gives
                // {23.02, 113.75}.
                latLon[0] = Double.parseDouble(location[1]);
                latLon[1] = Double.parseDouble(location[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latLon;
    }
}
