/*
 * Puts a layout id into a fresh arguments Bundle under the key "layout_id" for any support
 * Fragment.
 */
package cn.oblavan.manager.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * CodeUtils.setFragmentArgs只接受CaptureFragment，这里给任意Fragment传布局
 */
public class CodeUtilsCopy {

    public static void setFragmentArgs(Fragment fragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt("layout_id", layoutId);
        // Replaces any arguments the fragment already had, so call this before adding other
        // arguments.
        fragment.setArguments(bundle);
    }
}
