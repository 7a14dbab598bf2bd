package cn.jiguang.analytics.android.api;

/**
 * Stand-in for JAnalytics' Event (cn.jiguang.analytics.android.api, analytics service: plain
 * stand-in): an event reported through JAnalyticsInterface.onEvent.
 */
public abstract class Event {
}
