package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's BasicPushNotificationBuilder (cn.jpush.android.api, push service: plain
 * stand-in): the style of a push notification.
 */
public class BasicPushNotificationBuilder {

    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
