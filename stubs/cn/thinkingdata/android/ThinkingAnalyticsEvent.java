// Stand-in for the ThinkingData SDK: an event of a special kind (first, updatable, overwritable).
package cn.thinkingdata.android;

import org.json.JSONObject;

public abstract class ThinkingAnalyticsEvent {
    final String eventName;
    final JSONObject properties;
    final String eventId;

    ThinkingAnalyticsEvent(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }

    abstract String type();
}
