package com.melteno.analytics.firebase;

import org.json.JSONObject;

/**
 * Hooks of AnalyticsFirebase: the messaging token once known, and each event's parameters before
 * they are logged (the returned object replaces them).
 */
public interface FirebaseListener {
    void onGetTokenDidComplete(String token);

    JSONObject onWillTrackEvent(String eventName, JSONObject params);
}
