package com.melteno.analytics.thinkingdata;

import org.json.JSONObject;

/**
 * Hooks of AnalyticsThinkingData: event properties before sending (the returned object replaces
 * them), the on/off switch, and login and logout.
 */
public interface ThinkingDataListener {
    JSONObject onWillTrackEvent(String eventName, JSONObject properties);

    boolean isOn();

    void onLoggedIn(String accountId);

    void onLoggedOut();
}
