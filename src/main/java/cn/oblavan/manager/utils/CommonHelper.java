/*
 * Hides or shows the soft keyboard, for an Activity's focused view or for a given EditText.
 */
package cn.oblavan.manager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommonHelper {

    /* 关闭软键盘（没有焦点时什么也不做） */
    public static void closeSoftInputMethod(Activity activity) {
        // The window token comes from the focused view, which is why nothing happens when no view
        // has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Flag 0 hides the keyboard however it was opened.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /* 弹出软键盘 */
    public static void showSoftInputMethod(Context context, EditText et) {
        // Only delegates to Utils.showSoftInputMethod.
        Utils.showSoftInputMethod(context, et);
    }
}
