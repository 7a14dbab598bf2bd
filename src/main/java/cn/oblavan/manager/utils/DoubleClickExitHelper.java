/*
 * Implements press-back-twice-to-exit. The first onBackPress shows a centered toast and opens a
 * two-second window. A second press inside that window finishes the activity and calls RootApp's
 * ExitApp. A delayed runnable on a main-thread Handler closes the window and hides the toast.
 */
package cn.oblavan.manager.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootApp;

/**
 * 双击退出辅助工具类
 */
public class DoubleClickExitHelper {
    private Activity mActivity;
    private boolean isOnBacking;
    private Toast toast;

    private Handler handler;
    /**
     * Posted by the first press and removed on the second press, so it cannot fire after the exit
     * has started.
     */
    private Runnable onBackingRunnable=new Runnable() {
        @Override
        public void run() {
            isOnBacking = false;
            if (toast != null) toast.cancel();
        }
    };

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    public void onBackPress() {
        if (isOnBacking) {  //双击
            handler.removeCallbacks(onBackingRunnable);
            if (toast != null) toast.cancel();
            mActivity.finish();
            RootApp.getApp().ExitApp();
        } else { // 第一次点击判断
            isOnBacking = true;
            // The toast is built once and reused on later first presses.
            if (toast == null) {
                toast = Toast.makeText(mActivity, mActivity.getResources().getText(R.string.double_click_exit), Toast
                        .LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
            handler.postDelayed(onBackingRunnable, 2000);
        }
    }
}
