package com.uuzuche.lib_zxing.decoding;

import android.app.Activity;

/**
 * Stand-in for lib_zxing's InactivityTimer (com.uuzuche.lib_zxing, not served by any registry):
 * the caller only creates it; with no camera running there is no inactivity to time.
 */
public final class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }
}
