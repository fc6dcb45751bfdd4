// Stand-in for the ThinkingData SDK: the preset properties (device id and OS) sent with each event.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDPresetProperties {
    final JSONObject properties;

    TDPresetProperties(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject toEventPresetProperties() {
        return properties;
    }
}
