/*
 * Shows short toasts from any thread, and longer toasts by showing one Toast again and again on a
 * timer.
 */
package cn.oblavan.manager.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

    /* 短提示，后台线程（如LocationService的回调）也可调用 */
    public static void show(final Context context, final String msg) {
        // On the main thread the toast shows at once; otherwise it is posted to the main Looper,
        // because a toast needs a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /* 自定义时长的提示：每3秒重新显示一次，duration毫秒后取消 */
    public static void showLong(Context context, String msg, int duration) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // The first tick comes at start and then about every 3 s until the duration ends, e.g.
        // 10000 ms shows the toast again a few times and cancels it near 10 s; the timer runs on
        // the calling thread's Looper, so call this from the main thread.
        new CountDownTimer(duration, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
