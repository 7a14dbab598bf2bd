package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for lib_zxing's ViewfinderView (com.uuzuche.lib_zxing, not served by any registry): the
 * scan frame drawn over the camera preview in a capture layout (viewfinder_view); with no camera
 * it is a plain view.
 */
public final class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
