package com.uuzuche.lib_zxing.camera;

import android.content.Context;

/**
 * Stand-in for lib_zxing's CameraManager (com.uuzuche.lib_zxing, not served by any registry): the
 * camera is a device, so init only keeps the application context; no camera is opened.
 */
public final class CameraManager {

    private static Context context;

    private CameraManager() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }
}
