// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): records events,
// ad revenue, session parameters and third-party sharing; the attribution comes from the system property
// "adjust.attribution" (a JSON object with the AdjustAttribution field names) and is reported once to the
// attribution listener after onCreate.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();
    public static final List<AdjustThirdPartySharing> trackedThirdPartySharings = new ArrayList<>();
    public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static AdjustConfig sConfig;
    private static AdjustAttribution sAttribution;
    private static String sPushToken;
    private static boolean sResumed;

    public static synchronized void onCreate(AdjustConfig config) {
        sConfig = config;
        String setting = System.getProperty("adjust.attribution");
        if (setting == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(setting);
        } catch (Exception e) {
            return;
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = json.optString("adid", null);
        attribution.network = json.optString("network", null);
        attribution.campaign = json.optString("campaign", null);
        attribution.adgroup = json.optString("adgroup", null);
        attribution.creative = json.optString("creative", null);
        attribution.trackerName = json.optString("trackerName", null);
        attribution.trackerToken = json.optString("trackerToken", null);
        attribution.clickLabel = json.optString("clickLabel", null);
        new Handler(Looper.getMainLooper()).post(() -> {
            sAttribution = attribution;
            if (config.attributionListener != null) {
                config.attributionListener.onAttributionChanged(attribution);
            }
        });
    }

    /**
     * Only sets the flag, whereas the real SDK starts and pauses its session tracking on these
     * calls.
     */
    public static void onResume() {
        sResumed = true;
    }

    public static void onPause() {
        sResumed = false;
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    public static String getAdid() {
        return sAttribution != null ? sAttribution.adid : null;
    }

    public static void setPushToken(String token, Context context) {
        sPushToken = token;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            return;
        }
        trackedEvents.add(event);
        if (sConfig.eventSucceededListener != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.eventToken = event.eventToken;
            // Calls the success listener at once, on the caller's thread and for every event; the
            // real SDK calls it only after its backend accepts the event, on the main thread, and
            // it calls the failure listener on a failure, which this stub never does.
            sConfig.eventSucceededListener.onFinishedEventTrackingSucceeded(success);
        }
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (sConfig != null) {
            trackedAdRevenues.add(adRevenue);
        }
    }

    public static synchronized void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        if (sConfig != null) {
            trackedThirdPartySharings.add(thirdPartySharing);
        }
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        sessionCallbackParameters.remove(key);
    }

    public static synchronized void resetSessionCallbackParameters() {
        sessionCallbackParameters.clear();
    }
}
