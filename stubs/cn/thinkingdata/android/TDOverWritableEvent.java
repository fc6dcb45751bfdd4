// Stand-in for the ThinkingData SDK: an event that a later one with the same id overwrites.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDOverWritableEvent extends ThinkingAnalyticsEvent {
    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, eventId);
    }

    @Override
    String type() {
        return "track_overwrite";
    }
}
