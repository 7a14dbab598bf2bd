package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's CustomPushNotificationBuilder (cn.jpush.android.api, push service: plain
 * stand-in): a notification style drawn with the caller's layout (layoutId) holding the icon,
 * title and text views of the given ids.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int builderId, int layoutId, int iconViewId,
                                         int titleViewId, int textViewId) {
        super(context);
    }
}
