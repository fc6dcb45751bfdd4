/*
 * Covers UnityAdjust, the layer the game calls to reach Adjust. setUp starts Adjust the way the
 * app does, with attribution supplied through a system property, after clearing the recorded
 * events and sharings so that each test counts only its own. The tests then check event tracking
 * with its parameters, attribution reads, DMA sharing, the organic rule and track URL building.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dralerix.melteno.template.Utils;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** N4: the Adjust API the game calls, started as the app starts it; the organic and track-URL rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityAdjustTest {
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, (String) null));
        Adjust.trackedEvents.clear();
        Adjust.trackedThirdPartySharings.clear();
        // Set before onCreate so that the attribution read later carries this network, campaign
        // and adid. tearDown clears it.
        System.setProperty("adjust.attribution", "{\"network\":\"Facebook Installs\",\"campaign\":\"c1\",\"adid\":\"adid-1\"}");
        UnityAdjust.onCreate(app, new AdjustConfig(app, "bpdailytoken", AdjustConfig.ENVIRONMENT_PRODUCTION));
        // Lets anything onCreate posted to the main looper run before a test begins.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        System.clearProperty("adjust.attribution");
    }

    /**
     * Returns the most recently tracked event. It throws if no event has been tracked yet.
     */
    private AdjustEvent last() {
        return Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
    }

    @Test
    public void eventsParametersIdsAndDma() {
        // Two activities start but only one event is recorded, so the open event is tracked once
        // rather than once per activity.
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals("dopen1", last().eventToken);

        UnityAdjust.adjustTrackEvent("tok1");
        assertEquals("tok1", last().eventToken);
        // A plain event carries zero revenue in USD.
        assertEquals(0.0, last().revenue, 0);
        assertEquals("USD", last().currency);
        // Parameters arrive as a JSON object string and become the event's key-value map.
        UnityAdjust.adjustTrackEventCallback("tok2", "{\"k\":\"v\"}");
        assertEquals("v", last().callbackParameters.get("k"));
        UnityAdjust.trackWithPartnerParameters("tok3", "{\"p\":\"1\"}");
        assertEquals("1", last().partnerParameters.get("p"));
        UnityAdjust.adjustTrackEventRevenue("tok4", 1.5, "EUR", "order-1");
        assertEquals("order-1", last().orderId);
        // Session callback parameters go to Adjust as a whole and are not attached to a single
        // event.
        UnityAdjust.addSessionCallbackParameter("ta_account_id", "acc");
        assertEquals("acc", Adjust.sessionCallbackParameters.get("ta_account_id"));

        assertEquals("adid-1", UnityAdjust.adjustGetAdid());
        assertEquals("Facebook Installs", UnityAdjust.adjustGetAttrNetwork());
        assertTrue(UnityAdjust.adjustGetAttribution().contains("\"campaign\":\"c1\""));
        // The network and campaign supplied through the property make this install non-organic.
        assertFalse(UnityAdjust.isOrganic());

        // gatherDMA(false) sets no flag. Two true calls send a single third-party sharing, with
        // eea set to "1" under google_dma.
        UnityAdjust.gatherDMA(false);
        assertFalse(UnityAdjust.hasDMAFlag());
        UnityAdjust.gatherDMA(true);
        UnityAdjust.gatherDMA(true);
        assertEquals(1, Adjust.trackedThirdPartySharings.size());
        assertEquals("1", Adjust.trackedThirdPartySharings.get(0).granularOptions.get("google_dma").get("eea"));
    }

    @Test
    public void organicRule() {
        // Both a null attribution and an empty one are organic.
        assertTrue(UnityAdjust.isOrganic(null));
        AdjustAttribution attr = new AdjustAttribution();
        assertTrue(UnityAdjust.isOrganic(attr));
        // This network counts as organic even when a campaign is present.
        attr.network = "Untrusted Devices";
        attr.campaign = "c";
        assertTrue(UnityAdjust.isOrganic(attr));
        // With another network and neither a campaign nor an adgroup, the install is organic.
        // Adding an adgroup alone makes it non-organic.
        attr.network = "Google Ads";
        attr.campaign = null;
        assertTrue(UnityAdjust.isOrganic(attr));
        attr.adgroup = "g";
        assertFalse(UnityAdjust.isOrganic(attr));
    }

    @Test
    public void trackUrlMacros() {
        // Before setPlayAdId has been called, no URL is built and null is returned.
        assertNull(UnityAdjust.translateTrackUrl(UnityAdjust.clickTrackUrl, "trk", "pkg", "banner", "cr"));
        Utils.setPlayAdId("gaid-9");
        // The tracker goes into the path, and the three values become campaign, adgroup and
        // creative. gps_adid carries the ad id, and the ids without a value are written as the
        // text null.
        assertEquals("https://app.adjust.com/trk?campaign=pkg&adgroup=banner&creative=cr&idfa=null&idfv=null&gps_adid=gaid-9&android_id=null&fire_adid=null",
                UnityAdjust.translateTrackUrl(UnityAdjust.clickTrackUrl, "trk", "pkg", "banner", "cr"));
        // A null campaign or creative leaves the template's placeholder in place, while a given
        // adgroup replaces its placeholder.
        assertEquals("https://view.adjust.com/impression/trk?campaign={campaign_macro}&adgroup=a&creative={creative}&idfa=null&idfv=null&gps_adid=gaid-9&android_id=null&fire_adid=null",
                UnityAdjust.translateTrackUrl(UnityAdjust.impressionTrackUrl, "trk", null, "a", null));
    }
}
