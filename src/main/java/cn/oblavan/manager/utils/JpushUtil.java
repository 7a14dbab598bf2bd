package cn.oblavan.manager.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.oblavan.manager.R;

import java.util.Set;

/**
 * 极光推送工具类
 */
public class JpushUtil {

    /**
     * Set only from the alias callbacks below, so it stays unchanged until a setAlias result comes
     * back.
     */
    public static boolean isRegisterPush = false;

    /**
     * A failed alias call is asked again after this many milliseconds, the wait JPush advises after
     * a time-out (6002).
     */
    private static final long RETRY_DELAY = 60 * 1000;

    /**
     * Success means the callback reports code 0. Any other code is a failure, and this is called
     * again with the same id after RETRY_DELAY, so it repeats until the alias is set.
     */
    public static void registerPush(final String id, final Context mcontext){
        JPushInterface.setAlias(mcontext, id, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                if (code == 0) {
                    isRegisterPush = true;
                    Utils.showPrintLog("jpush别名注册成功:" + s);
                }else{
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerPush(id, mcontext);
                        }
                    }, RETRY_DELAY);
                }
            }
        });
    }

    public static void unRegisterPush(final Context mcontext){
        JPushInterface.setAlias(mcontext, "", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                // Success is taken as the callback reporting code 0. Otherwise the clear is
                // requested again after RETRY_DELAY.
                if (code == 0) {
                    isRegisterPush = false;
                    Utils.showPrintLog("jpush别名注销成功");
                }else{
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unRegisterPush(mcontext);
                        }
                    }, RETRY_DELAY);
                }
            }
        });
    }



    /**
     * 设置别名
     */
    public static void setAlias(Context context, int sequence, String alias){
        // The sequence number identifies this request when its result is reported.
        JPushInterface.setAlias(context, sequence, alias);
    }

    /**
     * 删除别名
     */
    public static void deletAlias(Context context, int sequence){
        JPushInterface.deleteAlias(context, sequence);
    }

    /**
     * 自定义推送样式
     */
    public static void customPushNotification(Context context, int builderId, int layoutId, int statusBarDrawable, int layoutIconDrawable){
        // layoutId must contain views with these three ids, or the builder cannot fill in the
        // icon, title and text.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, builderId, layoutId, R.id.custom_push_notification_icon, R.id.custom_push_notification_title, R.id.custom_push_notification_text);
        builder.statusBarDrawable = statusBarDrawable;
        builder.layoutIconDrawable = layoutIconDrawable;

        // Registered under builderId, so a push that asks for that builder id is drawn with this
        // layout.
        JPushInterface.setPushNotificationBuilder(builderId, builder);
    }
}
