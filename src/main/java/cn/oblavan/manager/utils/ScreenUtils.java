/*
 * Reads the display height in pixels and hands the status bar height off to UnitUtil.
 */
package cn.oblavan.manager.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /* 屏幕高度（px） */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The height comes from the default display's metrics, reached through the WindowManager
        // of the given context.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /* 状态栏高度（px） */
    public static int getStatusHeight(Activity activity) {
        // Only forwards to UnitUtil.getStatusHeight.
        return UnitUtil.getStatusHeight(activity);
    }
}
