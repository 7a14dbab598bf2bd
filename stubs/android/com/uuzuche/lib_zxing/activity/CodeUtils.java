package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing, not served by any registry): the
 * scanner's layout argument, the result callback, and the torch switch. The camera is a device,
 * so no torch is driven: isLightEnable only records the state.
 */
public class CodeUtils {

    /** Argument key of the layout a CaptureFragment inflates. */
    public static final String LAYOUT_ID = "layout_id";

    private static boolean lightOn;

    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    public static void isLightEnable(boolean isEnable) {
        lightOn = isEnable;
    }

    public static boolean isLightOn() {
        return lightOn;
    }

    public interface AnalyzeCallback {

        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
