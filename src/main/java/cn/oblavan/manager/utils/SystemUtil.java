/*
 * Gathers device details (brand, model, language, OS release, telephony device ID) and joins them
 * into a text block. It also raises each audio stream that is below half volume up to half, and
 * logs every stream's current and maximum volume. It copies the HTTP cookies held by xUtils'
 * DbCookieStore into the WebView CookieManager for a URL. It checks whether the app may post
 * notifications, using NotificationManager on Android O and later and the hidden AppOpsManager
 * check through reflection otherwise. The methods are static and keep no state;
 * showSystemParameter is the only one that calls the others.
 */
package cn.oblavan.manager.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.util.List;
import java.util.Locale;

import org.xutils.http.cookie.DbCookieStore;

public class SystemUtil {

    /**
     * 原生厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    /**
     * 获取系统语言
     */
    public static String getSystemLanguage() {
        // Returns the ISO 639 code of the default locale, such as "zh" or "en", not a display
        // name.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取系统型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 唯一标识
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        // The MissingPermission lint warning is suppressed, so the caller must already hold
        // phone-state permission. The result stays null when no telephony service is returned.
        String result = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result = tm.getDeviceId();
        }
        return result;
    }

    /**
     * 获取系统支持语言集合
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 显示系统参数
     */
    public static String showSystemParameter(Context context) {
        // The TextView serves only as a text buffer, and the plain string is returned; a null
        // device ID is appended as the text "null".
        TextView txt = new TextView(context);//显示用
        txt.setText("系统参数：\n");
        txt.append("手机厂商：" + getDeviceBrand());
        txt.append("\n手机型号：" + getSystemModel());
        txt.append("\n手机当前系统语言：" + getSystemLanguage());
        txt.append("\nAndroid系统版本号：" + getSystemVersion());
        txt.append("\n手机IMEI：" + getIMEI(context));
        return txt.getText().toString();
    }

    /**
     * 手机音量设置
     */
    public static void setVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int currentVolume;
        // Half of the maximum, truncated: a maximum of 15 gives 7. Streams are only raised to this
        // level, never lowered, and FLAG_REMOVE_SOUND_AND_VIBRATE keeps each change silent.
        int maxVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5);
        //媒体音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        //铃声
        maxVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.5);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Only the ring volume is compared. When it is below half, notification and system volumes
        // are set to exactly half, which can also lower them if they were higher.
        if (currentVolume < maxVolume) {
            //铃声
            audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            //通知声音
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 0.5), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            //系统声音
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * 0.5), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        //通话声音
        maxVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 0.5);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (currentVolume < maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        //闹铃声音
        maxVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.5);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        if (currentVolume < maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * 打印各音频流的最大音量和当前音量
     */
    public static void getSystemVolume(Context context) {
        // Read-only: it logs each stream's maximum and current volume through Utils.showPrintLog
        // and changes nothing.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume, currentVolume;

        // 读取媒体当前音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Utils.showPrintLog("媒体音量MUSIC：max=" + maxVolume + "，current: " + currentVolume);


        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        Utils.showPrintLog("提示声音音量ALARM：max=" + maxVolume + "，current: " + currentVolume);


        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        Utils.showPrintLog("通知栏消息NOTIFICATION：max=" + maxVolume + "，current: " + currentVolume);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Utils.showPrintLog("通话音量VIOCE_CALL：max=" + maxVolume + "，current: " + currentVolume);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        Utils.showPrintLog("系统音量SYSTEM：max=" + maxVolume + "，current: " + currentVolume);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        Utils.showPrintLog("铃声音量RING：max=" + maxVolume + "，current: " + currentVolume);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_DTMF);
        Utils.showPrintLog("双音多频,拨号键的声音DTMF：max=" + maxVolume + "，current: " + currentVolume);
    }


    /**
     * 使webview和jsessionid同步
     */
    @SuppressWarnings("deprecation")
    public static void syncCookie(Context context, String url) {
        // Before Lollipop, a CookieSyncManager instance has to exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies already in the WebView are cleared first, so the copied store replaces
        // them instead of mixing with them.
        cookieManager.removeSessionCookie();


        List<HttpCookie> listTmp = DbCookieStore.INSTANCE.getCookies();

        for (HttpCookie cookieTmp : listTmp) {
            // Each stored cookie is set as its HttpCookie.toString form, which is name=value for
            // cookies without a version attribute.
            cookieManager.setCookie(url, cookieTmp.toString());
        }

        String DOMAIN = ".cargo-portal.example";
        cookieManager.setCookie(url, String.format("domain=%s", DOMAIN));
        cookieManager.setCookie(url, String.format("path=%s", "/"));
        String cookieInfo = cookieManager.getCookie(url);

        // sync asks for the cookie store to be written to persistent storage, so a WebView opened
        // next sees the copied cookies.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {

        // On O and later, an importance of IMPORTANCE_NONE means the user blocked all of the app's
        // notifications, so the method returns false without the reflection check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getImportance() == NotificationManager.IMPORTANCE_NONE)  return false;
        }

        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        // The fallback calls the hidden checkOpNoThrow(op, uid, package) and compares the result
        // with MODE_ALLOWED. If reflection fails for any reason (missing member, access denied,
        // bad cast), the catch block applies and the method returns false.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        // checkOpNoThrow 和 OP_POST_NOTIFICATION 为隐藏接口，需通过反射调用
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // OP_POST_NOTIFICATION is a static field, so the argument passed to Field.get is
            // ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
