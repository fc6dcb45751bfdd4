// Stand-in for the ThinkingData SDK: a first event, kept once per name and first-check id (the device id).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties, null);
    }

    @Override
    String type() {
        return "track_first";
    }
}
