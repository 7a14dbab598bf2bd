package cn.jiguang.analytics.android.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JAnalytics' CountEvent (cn.jiguang.analytics.android.api, analytics service: plain
 * stand-in): a counted event with its id and key/value pairs.
 */
public class CountEvent extends Event {

    private final String eventId;
    private final Map<String, String> extra = new HashMap<>();

    public CountEvent(String eventId) {
        this.eventId = eventId;
    }

    public CountEvent addKeyValue(String key, String value) {
        extra.put(key, value);
        return this;
    }
}
