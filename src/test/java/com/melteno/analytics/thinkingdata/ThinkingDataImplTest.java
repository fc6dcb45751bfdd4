/*
 * Exercises TA and ThinkingDataImpl against the events, user properties and super properties that
 * ThinkingAnalyticsSDK records. setUp points AppContext at the application, initialises the
 * DEFAULT ThinkingData instance from the manifest's appid and url with an open count of 2, country
 * US and rate 100 and a listener that passes properties through and reports itself on, then
 * installs impl in TA, switches it on and fetches the SDK instance the tests read from. last
 * returns the newest event of a name. The tests cover auto-track, super properties and account,
 * switching off, attribution, ad show and click, and updatable, overwritable and unset data.
 */
package com.melteno.analytics.thinkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.util.Util;
import com.melteno.sdk.TA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** N2: ThinkingData through TA and ThinkingDataImpl, as the app starts and calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain app: GlobalApplication would start the SDKs first
public class ThinkingDataImplTest {
    /**
     * The label as a string, the form TA's methods take.
     */
    private static final String DEFAULT = TALabel.DEFAULT.toString();
    /**
     * JUnit makes a new test object per test, so each test gets its own ThinkingDataImpl.
     */
    private final ThinkingDataImpl impl = new ThinkingDataImpl();
    private ThinkingAnalyticsSDK sdk;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.getContext() != app) {
            AppContext.getInstance().onCreate(new AppConfig(app, false, false, "none"));
        }
        // as GlobalApplication.initDefaultTA, then TA.setImpl
        String appId = Util.getMetaData("com.melteno.thinkingdata.appid");
        String url = Util.getMetaData("com.melteno.thinkingdata.url");
        // setAppOpenTime(2) is what later shows up as daily_open_times on tracked events.
        ThinkingData.sharedInstance(TALabel.DEFAULT).init(new ThinkingDataConfig().setAppId(appId).setServerUrl(url)
                .setAppOpenTime(2).setCountryCode("US").setRate(100f), new ThinkingDataListener() {
            @Override public JSONObject onWillTrackEvent(String eventName, JSONObject properties) { return properties; }
            @Override public boolean isOn() { return true; }
            @Override public void onLoggedIn(String accountId) { }
            @Override public void onLoggedOut() { }
        });
        TA.setImpl(impl);
        // Switched on here so events go through; switchedOffNothingIsSent turns it off and back
        // on.
        impl.userEnable(true);
        sdk = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(app, appId, url));
    }

    /**
     * Searches from the end so the newest matching event wins; returns null when none matches,
     * which makes the callers fail on their next call.
     */
    private JSONObject last(String eventName) {
        for (int i = sdk.events.size() - 1; i >= 0; i--) {
            if (sdk.events.get(i).optString("#event_name").equals(eventName)) {
                return sdk.events.get(i);
            }
        }
        return null;
    }

    @Test
    public void tracksEventsWithUserAndSuperPropertiesAndTheAccount() throws Exception {
        TA.enableAutoTrack();
        // Auto-track records an install event that already carries current_session_time.
        assertTrue(last("ta_app_install").getJSONObject("properties").has("current_session_time"));

        TA.setSuperProperties(DEFAULT, new JSONObject(Map.of("country_code", "US")));
        TA.track(DEFAULT, "recharge", new JSONObject(Map.of("sku", "gems")));
        JSONObject event = last("recharge");
        assertEquals(TA.getDistinctId(), event.getString("#distinct_id"));
        assertEquals("gems", event.getJSONObject("properties").getString("sku"));
        assertEquals("US", event.getJSONObject("properties").getString("country_code"));
        // 2 comes from setAppOpenTime(2) in setUp.
        assertEquals(2, event.getJSONObject("properties").getInt("daily_open_times"));

        TA.unsetSuperProperty("country_code");
        impl.login("player-9");
        TA.track(DEFAULT, "recharge_success", null);
        event = last("recharge_success");
        assertEquals("player-9", event.getString("#account_id"));
        // The unset super property no longer reaches events tracked after it.
        assertFalse(event.getJSONObject("properties").has("country_code"));
        assertEquals("player-9", impl.getAccountId());
        impl.logout();
        // After logout the account id is an empty string, not null.
        assertEquals("", impl.getAccountId());

        // Unsetting first makes the sum start from nothing: 1.5 then 0.25 add up to 1.75.
        sdk.user_unset("total_revenue");
        TA.userAdd(DEFAULT, new JSONObject(Map.of("total_revenue", 1.5)));
        TA.userAdd(DEFAULT, new JSONObject(Map.of("total_revenue", 0.25)));
        assertEquals(1.75, sdk.userProperties.getDouble("total_revenue"), 1e-9);
    }

    @Test
    public void switchedOffNothingIsSent() throws Exception {
        // While off, neither track nor userAdd reaches the SDK: the event count and user
        // properties stay as they were.
        impl.userEnable(false);
        assertFalse(TA.isOn(DEFAULT));
        int sent = sdk.events.size();
        TA.track(DEFAULT, "recharge_fail", new JSONObject());
        TA.userAdd(DEFAULT, new JSONObject(Map.of("off_total", 1)));
        assertEquals(sent, sdk.events.size());
        assertFalse(sdk.userProperties.has("off_total"));

        impl.userEnable(true);
        assertTrue(TA.isOn(DEFAULT));
        TA.track(DEFAULT, "recharge_fail", new JSONObject());
        // Once back on, exactly one more event is recorded.
        assertEquals(sent + 1, sdk.events.size());
    }

    @Test
    public void attributionIsSentAgainOnlyForAnotherNetwork() throws Exception {
        // The first attribution sets ad_network and campaign as user properties and campaign as a
        // super property; the empty and null fields set nothing.
        TA.setAttribution(DEFAULT, "adid-1", "Facebook", "c1", "g1", "", "Facebook::c1", null);
        assertEquals("Facebook", sdk.userProperties.getString("ad_network"));
        assertEquals("c1", sdk.getSuperProperties().getString("campaign"));
        assertFalse(sdk.userProperties.has("creative"));

        TA.setAttribution(DEFAULT, "adid-1", "Facebook", "c2", "g1", "", "Facebook::c2", null);
        // Same network again: campaign stays c1, so the new campaign isn't sent.
        assertEquals("c1", sdk.userProperties.getString("campaign"));

        TA.setAttribution(DEFAULT, "adid-1", "Google", "c3", "g1", "", "Google::c3", null);
        // Another network sends attribution again, replacing both network and campaign.
        assertEquals("Google", sdk.userProperties.getString("ad_network"));
        assertEquals("c3", sdk.getSuperProperties().getString("campaign"));
    }

    @Test
    public void adImpressionMarksThePlayingAdAndClicksAreTracked() throws Exception {
        // The position comes from the "id" in the JSON string (7); the ad id is also set as the
        // playing_ad_id super property, and empty or null fields such as the DSP id are left out.
        ThinkingDataImpl.trackAdImpression(DEFAULT, "ad-1", "MAX", "interstitial", "AppLovin", "unit-1", "{\"id\":7}",
                "creative-1", null, "", null, null);
        JSONObject show = last("ad_show").getJSONObject("properties");
        assertEquals(7, show.getInt("ad_position"));
        assertEquals("creative-1", show.getString("ad_create_id"));
        assertEquals("ad-1", show.getString("playing_ad_id"));
        assertFalse(show.has("ad_dsp_id"));

        TA.unsetSuperProperty("playing_ad_id");
        // With text that isn't JSON, the position falls back to -1.
        ThinkingDataImpl.trackAdDidClick(DEFAULT, "ad-1", "MAX", "interstitial", "AppLovin", "unit-1", "not json",
                null, null, null, null, null);
        JSONObject click = last("ad_click").getJSONObject("properties");
        assertEquals(-1, click.getInt("ad_position"));
        assertEquals("unit-1", click.getString("ad_unit_id"));
        assertEquals("ad-1", click.getString("last_ad_id"));
        // The click carries the ad id as last_ad_id, while playing_ad_id is absent because it was
        // unset just above.
        assertFalse(click.has("playing_ad_id"));
    }

    @Test
    public void updatableEventsKeepTheirIdAndSuperPropertiesUnsetLeaveUserProperties() throws Exception {
        // Two updates with the same event id merge: the last event holds best from the first and
        // last from the second, under that id. The overloads without and with a label both reach
        // the DEFAULT instance.
        impl.trackUpdatableEvent("best_score", "score-1", "{\"best\":10}");
        impl.trackUpdatableEvent(DEFAULT, "best_score", "score-1", "{\"last\":3}");
        JSONObject score = last("best_score");
        assertEquals("score-1", score.getString("#event_id"));
        assertEquals(10, score.getJSONObject("properties").getInt("best"));
        assertEquals(3, score.getJSONObject("properties").getInt("last"));

        // Overwritable events replace rather than merge: the second one leaves no trace of "a".
        impl.trackOverWritableEvent("profile", "p-1", "{\"a\":1}");
        impl.trackOverWritableEvent(DEFAULT, "profile", "p-1", "{\"b\":2}");
        JSONObject profile = last("profile").getJSONObject("properties");
        assertFalse(profile.has("a"));
        assertEquals(2, profile.getInt("b"));

        impl.setSuperProperties(DEFAULT, "{\"x\":1,\"y\":2}");
        impl.userSet(DEFAULT, new JSONObject(Map.of("x", "kept")));
        // The varargs unset removes both keys from the super properties, while the user property x
        // set just before stays.
        impl.unsetSuperProperty(DEFAULT, "x", "y");
        assertNull(impl.getSuperProperty(DEFAULT).opt("x"));
        assertNull(impl.getSuperProperty(DEFAULT).opt("y"));
        assertNotNull(sdk.userProperties.opt("x"));
    }
}
