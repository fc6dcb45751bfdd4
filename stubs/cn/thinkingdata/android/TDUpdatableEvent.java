// Stand-in for the ThinkingData SDK: an event whose properties a later one with the same id updates.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, eventId);
    }

    @Override
    String type() {
        return "track_update";
    }
}
