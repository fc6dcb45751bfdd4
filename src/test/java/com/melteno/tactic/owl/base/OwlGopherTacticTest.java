/*
 * Drives the owl tactic end to end through DGAdMediationManager, as a host uses it, and checks
 * what the host listener receives. Each test starts the tactic through OwlTestSupport, which
 * attaches the recorder, and then polls with waitFor, which advances the main looper while real
 * time passes. Stub behaviour is chosen by system properties set before start. Results are read
 * from recorder events, the tactic's placements and the DGAdCacheDataBase singleton. The tactic
 * field lets tearDown stop the tactic before the process-wide singletons are reset.
 */
package com.melteno.tactic.owl.base;

import static com.melteno.tactic.owl.base.OwlTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.device.ads.DTBAdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.ixnotia.admediation.adapter.AmazonBanner;

import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.max.DGAdMaxAdAdapter;
import com.melteno.tactic.owl.base.placement.DGAdBannerPlacement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The owl tactic's jobs, driven through DGAdMediationManager as the host joins them. */
@RunWith(RobolectricTestRunner.class)
public class OwlGopherTacticTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh recorder; the
     * static singletons are what tearDown has to reset.
     */
    private final OwlTestSupport.Recorder recorder = new OwlTestSupport.Recorder();
    private OwlGopherTactic tactic;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        OwlTestSupport.localConfigOnly();
        activity = OwlTestSupport.activity();
    }

    @After
    public void tearDown() throws Exception {
        // Stop runs before reset because stop finds the network through its static instance, which
        // reset then clears.
        OwlTestSupport.stop(tactic);
        OwlTestSupport.reset();
    }

    @Test
    public void configsLoadAndPlacementsAreBuilt() {
        tactic = OwlTestSupport.start(activity, recorder, null);

        // The listeners are attached before init, so the init start must be the very first
        // recorded event; completion may come after other events.
        assertEquals("initStart:Self+Max", recorder.events.get(0));
        assertTrue(recorder.events.contains("initComplete:Self+Max"));
        assertNotNull(tactic.getPlacement("banner_0"));
        assertNotNull(tactic.getPlacement("fullscreen_0"));
        assertNotNull(tactic.getPlacement("rewardedvideo_0"));
    }

    @Test
    public void interstitialShowsWithItsEventsInOrder() {
        // Makes the stub click the ad, which puts "clicked" into the sequence; reset clears the
        // property after the test.
        System.setProperty("stub.ads.click", "true");
        tactic = OwlTestSupport.start(activity, recorder, null);
        long high = DGAdGrade.High.getValue();
        // High is passed as the grade filter. The 20 s allow time for the real-time request
        // timers.
        waitFor(() -> DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, high, null), 20000);

        DGAdMediationManager.INSTANCE.showAd("token", DGAdType.Interstitial, null);
        waitFor(() -> recorder.of(DGAdType.Interstitial).contains("hidden"), 3000);

        List<String> events = recorder.of(DGAdType.Interstitial);
        // The slice from the first "displayed" onward holds only the show; the number of load
        // events before it varies.
        List<String> shown = events.subList(events.indexOf("displayed"), events.size());
        assertEquals(Arrays.asList("displayed", "revenue", "clicked", "hidden"), shown);
        assertTrue(events.indexOf("loaded") < events.indexOf("displayed"));
    }

    @Test
    public void rewardedVideoShowsAndRewards() {
        tactic = OwlTestSupport.start(activity, recorder, null);
        long high = DGAdGrade.High.getValue();
        waitFor(() -> DGAdMediationManager.INSTANCE.isAdReady(DGAdType.RewardedVideo, high, null), 20000);

        DGAdMediationManager.INSTANCE.showAd("token", DGAdType.RewardedVideo, null);
        waitFor(() -> recorder.of(DGAdType.RewardedVideo).contains("hidden"), 3000);

        List<String> events = recorder.of(DGAdType.RewardedVideo);
        // There is no click here because stub.ads.click is not set in this test.
        assertEquals(Arrays.asList("displayed", "started", "revenue", "rewarded", "completed", "hidden"),
                events.subList(events.indexOf("displayed"), events.size()));
    }

    @Test
    public void bannerShowsMovesAndHides() {
        tactic = OwlTestSupport.start(activity, recorder, null);
        // The cast gives access to the banner view that the placement owns.
        DGAdBannerPlacement banner = (DGAdBannerPlacement) tactic.getPlacement("banner_0");

        DGAdMediationManager.INSTANCE.showAd("token", DGAdType.Banner, null);
        waitFor(() -> recorder.of(DGAdType.Banner).contains("loaded"), 3000);
        assertEquals(View.VISIBLE, banner.getBannerView().getVisibility());

        // false is expected to pin the banner to the bottom. In RelativeLayout rules, TRUE marks
        // an active rule and 0 an absent one, so the top rule must be gone.
        DGAdMediationManager.INSTANCE.setBannerPosition(false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getBannerView().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        DGAdMediationManager.INSTANCE.hideBanner();
        assertEquals(View.GONE, banner.getBannerView().getVisibility());
    }

    @Test
    public void readinessAndCountsFollowGradesAndPlatforms() {
        tactic = OwlTestSupport.start(activity, recorder, null);
        long high = DGAdGrade.High.getValue();
        waitFor(() -> DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, high, null), 20000);

        // Facebook is expected to have ready interstitials and Amazon none. With both filters
        // null, the count equals the raw cache count, so null means no filter.
        assertTrue(DGAdMediationManager.INSTANCE.countAd(DGAdType.Interstitial, high, null) >= 1);
        assertTrue(DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, null, DGAdPlatform.Facebook.getValue()));
        assertFalse(DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, null, DGAdPlatform.Amazon.getValue()));
        assertEquals(DGAdCacheDataBase.getInstance().count(DGAdType.Interstitial),
                DGAdMediationManager.INSTANCE.countAd(DGAdType.Interstitial, null, null));
    }

    @Test
    public void aDisabledTypeStopsCaching() {
        tactic = OwlTestSupport.start(activity, recorder, null);
        DGAdMediationManager.INSTANCE.disableAd(DGAdType.Interstitial);
        // The baseline is taken right after disabling. selfLoads counts only
        // "startLoad:Interstitial:Self" events.
        long before = selfLoads(DGAdType.Interstitial);

        OwlTestSupport.idle(1500);

        assertFalse(tactic.getPlacement("fullscreen_0").isEnabled());
        assertEquals(before, selfLoads(DGAdType.Interstitial));
        // Rewarded self loads show that loading was being recorded, so the unchanged interstitial
        // count after 1.5 s of real time comes from the disabled type.
        assertTrue(selfLoads(DGAdType.RewardedVideo) > 0);
    }

    @Test
    public void hostExtrasServeRewardedFromMaxOnly() {
        // disable_self_rv_mediation is expected to turn off only the self rewarded placement.
        // ad_unit_rv_id is the unit that the MAX adapter carries, and it is read back from the
        // first cached rewarded adapter.
        Bundle extras = new Bundle();
        extras.putInt("disable_self_rv_mediation", 1);
        extras.putString("ad_unit_rv_id", "host_rv_unit");
        tactic = OwlTestSupport.start(activity, recorder, extras);

        waitFor(() -> DGAdCacheDataBase.getInstance().get(DGAdType.RewardedVideo).stream()
                .anyMatch(a -> a instanceof DGAdMaxAdAdapter), 3000);
        assertFalse(tactic.getPlacement("rewardedvideo_0").isEnabled());
        assertTrue(tactic.getPlacement("fullscreen_0").isEnabled());
        assertEquals("host_rv_unit", DGAdCacheDataBase.getInstance().get(DGAdType.RewardedVideo).get(0).getAdInfo().getUnitId());
    }

    @Test
    public void selfMediationFillsByPriorityWithBidsAndReplacesWhatLeaves() {
        // A bid of 1200 cents becomes a price of 12.0, which is expected to grade High.
        System.setProperty("stub.facebook.bid_cents", "1200");
        tactic = OwlTestSupport.start(activity, recorder, null);
        List<String> all = Arrays.asList("facebook_1", "facebook_0", "adsense_0", "unity_0");
        // All four self platforms and a MAX adapter must be in the interstitial cache before the
        // checks.
        waitFor(() -> cached(DGAdType.Interstitial).containsAll(all) && hasMax(DGAdType.Interstitial), 20000);

        DGAdAdapter bid = find("facebook_1");
        assertEquals(12.0, bid.getPrice(), 1e-9);
        assertEquals(DGAdGrade.High, bid.getGrade());
        assertEquals(DGAdGrade.Middle, find("adsense_0").getGrade());
        assertTrue(find("unity_0").isSubs());
        assertTrue(recorder.events.contains("bid:Interstitial"));

        DGAdMediationManager.INSTANCE.showAd("token", DGAdType.Interstitial, null);
        waitFor(() -> recorder.of(DGAdType.Interstitial).contains("hidden"), 3000);
        // The first displayed unit is facebook_1, the 12.0 bid. After the show it is expected back
        // in the cache as a replacement.
        assertEquals("facebook_1", recorder.displayedUnits.get(0));
        waitFor(() -> cached(DGAdType.Interstitial).contains("facebook_1"), 5000);

        DGAdAdapter expiring = find("facebook_0");
        // Advances only the looper clock by 46 minutes, with no real time passing. The cached
        // facebook_0 is expected to give way to a new adapter object while the old one reports
        // invalidated; != compares identity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        waitFor(() -> find("facebook_0") != null && find("facebook_0") != expiring, 5000);
        assertTrue(expiring.isInvalidated());
    }

    @Test
    public void pausedHostAndLostNetworkHoldTheRequests() {
        // init is used instead of start so that onPause arrives before initialization finishes.
        // The test then waits for completion itself and checks that 1.2 s of real time brought no
        // self loads.
        tactic = OwlTestSupport.init(activity, recorder, null);
        DGAdMediationManager.INSTANCE.onPause();
        waitFor(() -> recorder.events.contains("initComplete:Self+Max"), 5000);
        OwlTestSupport.idle(1200);
        assertEquals(0, selfLoads(DGAdType.Interstitial) + selfLoads(DGAdType.RewardedVideo));

        DGAdMediationManager.INSTANCE.onResume();
        waitFor(() -> selfLoads(DGAdType.Interstitial) + selfLoads(DGAdType.RewardedVideo) > 0, 3000);

        // While the network is down the count must hold. After reconnecting it must rise above the
        // value taken while disconnected.
        setNetwork(false);
        long before = selfLoads(DGAdType.Interstitial) + selfLoads(DGAdType.RewardedVideo);
        OwlTestSupport.idle(1200);
        assertEquals(before, selfLoads(DGAdType.Interstitial) + selfLoads(DGAdType.RewardedVideo));

        setNetwork(true);
        waitFor(() -> selfLoads(DGAdType.Interstitial) + selfLoads(DGAdType.RewardedVideo) > before, 3000);
    }

    @Test
    public void amazonBannerLoadsThroughBothCustomEvents() {
        tactic = OwlTestSupport.start(activity, recorder, null);
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local but may still change its element.
        View[] loaded = new View[1];
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            public void onAdLoaded(View view) { loaded[0] = view; }
            public void onAdFailedToLoad(int errorCode) { }
            public void onAdClicked() { }
            public void onAdOpened() { }
            public void onAdLeftApplication() { }
        };

        // The server parameter is JSON with app_key and banner_id, and the view handed to
        // onAdLoaded must be a DTBAdView.
        new AmazonBanner().requestBannerAd(activity, listener, "{\"app_key\": \"key\", \"banner_id\": \"slot_1\"}",
                AdSize.BANNER, null, null);
        waitFor(() -> loaded[0] != null, 3000);

        assertTrue(loaded[0] instanceof DTBAdView);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the shadow's active network to connected or disconnected Wi-Fi. It then broadcasts
        // CONNECTIVITY_ACTION and idles the main looper, so registered receivers see the change
        // before the method returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists platform ids in the cache's order for that type.
     */
    private List<String> cached(DGAdType type) {
        List<String> ids = new ArrayList<>();
        for (DGAdAdapter adapter : DGAdCacheDataBase.getInstance().get(type)) {
            ids.add(adapter.getPlatformId());
        }
        return ids;
    }

    private boolean hasMax(DGAdType type) {
        return DGAdCacheDataBase.getInstance().get(type).stream().anyMatch(a -> a instanceof DGAdMaxAdAdapter);
    }

    /**
     * Searches only the interstitial cache and returns null when the id is absent; the expiry wait
     * checks for that null.
     */
    private DGAdAdapter find(String platformId) {
        for (DGAdAdapter adapter : DGAdCacheDataBase.getInstance().get(DGAdType.Interstitial)) {
            if (platformId.equals(adapter.getPlatformId())) return adapter;
        }
        return null;
    }

    /**
     * Counts only exact "startLoad:<type>:Self" events, so loads under any other mediation name
     * are left out.
     */
    private long selfLoads(DGAdType type) {
        return recorder.events.stream().filter(e -> e.equals("startLoad:" + type + ":Self")).count();
    }
}
