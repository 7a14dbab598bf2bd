package cn.jiguang.analytics.android.api;

import android.content.Context;

/**
 * Stand-in for JAnalytics' JAnalyticsInterface (cn.jiguang.analytics.android.api, analytics
 * service: plain stand-in): events are not sent anywhere.
 */
public class JAnalyticsInterface {

    public static void onEvent(Context context, Event event) {
    }
}
