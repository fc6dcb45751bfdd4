/*
 * Checks what the UnityFirebase facade, backed by FirebaseImpl, records in FirebaseAnalytics and
 * FirebaseCrashlytics. setUp points AppContext at the Robolectric application, installs a listener
 * that gives every event without one a revenue of 0.5, initialises AnalyticsFirebase, plugs a new
 * FirebaseImpl into UnityFirebase and clears the recorded events, so each test starts from an
 * empty log. events reads the parallel eventNames and eventParams lists by name. The tests cover
 * events, user properties, crash logs and keys, attribution and properties, and then how ad
 * impression revenue is collected and sent in parts.
 */
package com.melteno.analytics.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.dralerix.melteno.template.UnityFirebase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** N1: the Firebase facade as the app starts and calls it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseImplTest {
    private FirebaseAnalytics analytics;
    private FirebaseCrashlytics crashlytics;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is created only when it doesn't already hold this application.
        if (AppContext.getContext() != app) {
            AppContext.getInstance().onCreate(new AppConfig(app, false, false, "none"));
        }
        // as GlobalApplication.initFirebase: the listener adds the ad revenue to every event
        AnalyticsFirebase.getInstance().setListener(new FirebaseListener() {
            @Override
            public void onGetTokenDidComplete(String token) {
            }

            @Override
            public JSONObject onWillTrackEvent(String name, JSONObject params) {
                try {
                    // Null params become an empty object, so even an event logged with null gets a
                    // revenue.
                    params = params == null ? new JSONObject() : params;
                    // An existing revenue is kept; only missing ones get 0.5.
                    if (!params.has("revenue")) {
                        params.put("revenue", 0.5);
                    }
                } catch (Exception ignored) {
                }
                return params;
            }
        });
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());
        analytics = AnalyticsFirebase.getInstance().getFirebaseAnalytics();
        // Both lists are cleared together so index i of one still pairs with index i of the other,
        // and nothing logged during init or earlier tests is counted.
        analytics.eventNames.clear();
        analytics.eventParams.clear();
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * Returns the params of every event with this name in logging order, so get(0) is the first
     * and get(1) the second.
     */
    private List<Bundle> events(String name) {
        List<Bundle> found = new ArrayList<>();
        for (int i = 0; i < analytics.eventNames.size(); i++) {
            if (analytics.eventNames.get(i).equals(name)) {
                found.add(analytics.eventParams.get(i));
            }
        }
        return found;
    }

    @Test
    public void facadeLogsEventsPropertiesCrashReportsAndAttribution() {
        Bundle params = new Bundle();
        params.putString("value", "B");
        UnityFirebase.logEvent("ack_group", params);
        UnityFirebase.logEvent("day1_open", null);
        UnityFirebase.setUserProperty("ack_group", "B");
        UnityFirebase.logRevenueEvent("day1_revenue", 0.25, "USD");

        assertEquals("B", events("ack_group").get(0).getString("value"));
        assertTrue(events("ack_group").get(0).containsKey("revenue"));
        // day1_open was logged with null params, yet the listener still gave it a revenue key.
        assertTrue(events("day1_open").get(0).containsKey("revenue"));
        // A revenue event carries its amount as "value" and its currency as "currency".
        assertEquals(0.25, events("day1_revenue").get(0).getDouble("value"), 1e-9);
        assertEquals("USD", events("day1_revenue").get(0).getString("currency"));
        assertEquals("B", analytics.userProperties.get("ack_group"));

        RuntimeException crash = new RuntimeException("boom");
        UnityFirebase.crashlyticsLog("initAdjust ...");
        UnityFirebase.recordException(crash);
        UnityFirebase.setCrashlyticsCustomKey("sdk_ToolKit_version", "1.0");
        UnityFirebase.setCrashlyticsCustomKeys(Map.of("scene", "menu"));
        assertTrue(crashlytics.logs.contains("initAdjust ..."));
        assertTrue(crashlytics.exceptions.contains(crash));
        assertEquals("1.0", crashlytics.customKeys.get("sdk_ToolKit_version"));
        assertEquals("menu", crashlytics.customKeys.get("scene"));

        // The empty and null fields are left out of the adjust_attr event, and adgroup is expected
        // to read test_abtest rather than any value passed in this call.
        UnityFirebase.setAttribution("adid-1", "Organic", "c1", "", null, "Organic::c1", "");
        assertEquals("adid-1", analytics.getUserId());
        assertEquals("Organic", analytics.userProperties.get("network"));
        assertEquals("test_abtest", analytics.userProperties.get("adgroup"));
        Bundle attr = events("adjust_attr").get(0);
        assertEquals("c1", attr.getString("campaign"));
        assertEquals("Organic::c1", attr.getString("tracker_name"));
        assertTrue(!attr.containsKey("creative") && !attr.containsKey("click_label"));

        JSONObject property = new JSONObject(Map.of("adjust_id", "adid-1"));
        // A property becomes a user property and is also added to every event logged after it, as
        // after_property shows.
        UnityFirebase.property(property);
        UnityFirebase.logEvent("after_property", null);
        assertEquals("adid-1", analytics.userProperties.get("adjust_id"));
        assertEquals("adid-1", events("after_property").get(0).getString("adjust_id"));
    }

    /**
     * The value argument is per mille, so 4 becomes 0.004 per call; no event at all is sent until
     * the running total reaches 0.01.
     */
    @Test
    public void adImpressionRevenueIsTotalledFromOneCentAndSplitInTwoCentParts() {
        // 4 (per mille) is 0.004 a call: the total fires with the third call and starts again
        UnityFirebase.logAdImpressionEvent(4, "USD", "AppLovin", "interstitial", "unit_1", "MAX", "first_ad");
        UnityFirebase.logAdImpressionEvent(4, "USD", "AppLovin", "interstitial", "unit_1", "MAX", "");
        // After two calls the total is 0.008, below a cent, so not even ad_impression has been
        // sent.
        assertEquals(0, events("ad_impression").size());
        assertEquals(0, events("Total_Ads_Revenue_001split002").size());
        UnityFirebase.logAdImpressionEvent(4, "USD", "AppLovin", "interstitial", "unit_1", "MAX", "first_ad");
        Bundle impression = events("ad_impression").get(0);
        // The third call brings the total to 0.012, which is sent as one ad_impression together
        // with Total_Ads_Revenue_001 and one first_ad event.
        assertEquals(0.012, impression.getDouble("value"), 1e-6);
        assertEquals("AppLovin", impression.getString("ad_platform"));
        assertEquals("MAX", impression.getString("ad_mediation"));
        assertEquals(1, events("Total_Ads_Revenue_001").size());
        assertEquals(1, events("first_ad").size());
        // the carried 0.012 reached a cent: sent at once as one smaller part
        assertEquals(0.012, events("Total_Ads_Revenue_001split002").get(0).getDouble("value"), 1e-9);

        // 0.055: two parts of 0.02, and the 0.015 left over is sent too
        UnityFirebase.logAdImpressionEvent(55, "USD", "AppLovin", "rewardedvideo", "unit_2", "MAX", null);
        // Index 0 is the earlier 0.012 part, so the 55 per mille call adds indexes 1 to 3.
        List<Bundle> parts = events("Total_Ads_Revenue_001split002");
        assertEquals(4, parts.size());
        assertEquals(0.02, parts.get(1).getDouble("value"), 1e-9);
        assertEquals(0.02, parts.get(2).getDouble("value"), 1e-9);
        assertEquals(0.015, parts.get(3).getDouble("value"), 1e-9);
        // The 0.055 reached a cent in one call and is sent as the second ad_impression by itself.
        assertEquals(0.055, events("ad_impression").get(1).getDouble("value"), 1e-6);

        // 0.025: one part, and the 0.005 left over is carried into the next call
        UnityFirebase.logAdImpressionEvent(25, "USD", "AppLovin", "banner", "unit_3", "MAX", null);
        // 15 per mille is 0.015, which with the 0.005 carried over makes exactly 0.02, sent as a
        // sixth part with nothing left.
        UnityFirebase.logAdImpressionEvent(15, "USD", "AppLovin", "banner", "unit_3", "MAX", null);
        parts = events("Total_Ads_Revenue_001split002");
        assertEquals(6, parts.size());
        assertEquals(0.02, parts.get(4).getDouble("value"), 1e-9);
        assertEquals(0.02, parts.get(5).getDouble("value"), 1e-9);
    }
}
