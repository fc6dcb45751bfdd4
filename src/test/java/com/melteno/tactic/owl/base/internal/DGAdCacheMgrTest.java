/*
 * Exercises DGAdCacheMgr's waterfall, bidding, retry, freeze and ordering rules with real
 * interstitial adapters. The test acts as the placement: the cache manager asks it for one adapter
 * per platform through adapterForPlatform. Load results come back through the interstitial
 * listener methods, which record them and pass them on to the manager. placement() turns a
 * priority list into DGAdPlacementData, and start() wires that data to a fresh request manager and
 * cache manager and launches them. Country and ad-group settings must be in DataTransferStation
 * before any placement data is built.
 */
package com.melteno.tactic.owl.base.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.base.DGAdPlacementData;
import com.melteno.tactic.owl.base.OwlTestSupport;
import com.melteno.tactic.owl.base.adapter.DGAdInterstitialAdapter;
import com.melteno.tactic.owl.base.bidding.DGAdBidRequestMgr;
import com.melteno.tactic.owl.base.common.DGAdConstant;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The waterfall rules of DGAdCacheMgr, with real adapters and custom events (network stand-ins).
 * The test plays the placement: it builds the adapters the cache manager asks for and hands their
 * load results back, as DGAdInterstitialPlacement does; networks answer through the adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class DGAdCacheMgrTest implements DGAdCacheMgr.Listener, DGAdInterstitialAdapter.Listener {
    /**
     * Platform info shared by every placement here. The two Facebook ids share an app id and
     * differ in placement id. ads_0 is the id that the cache and freeze checks use for adsense_0.
     */
    private static final String PLATFORMS = "\"platforms\": {"
            + "\"facebook_0\": {\"platform_app_id\": \"fb\", \"platform_placement_id\": \"fb_0\"},"
            + "\"facebook_1\": {\"platform_app_id\": \"fb\", \"platform_placement_id\": \"fb_1\"},"
            + "\"adsense_0\": {\"platform_id\": \"ads_0\"}}";

    /**
     * Holds platform ids in the order the manager asked for adapters.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * events holds "ask:", "load:" and "fail:" entries, and times holds the wall-clock time of
     * each one at the same index.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    /**
     * Keeps the latest adapter per platform id; asking again replaces it.
     */
    private final Map<String, DGAdInterstitialAdapter> adapters = new HashMap<>();
    private DGAdRequestMgr requestMgr;
    private DGAdCacheMgr mgr;
    private boolean subsLaunched;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OwlTestSupport.reset();
        DGAdUtils.setContext(activity);
        // US without an ad group is the default; tests that need other settings call settings
        // again before building placement data.
        settings("US", false);
    }

    @After
    public void tearDown() throws Exception {
        // The cache manager goes first, then its request manager, then the singletons.
        if (mgr != null) mgr.destroy();
        if (requestMgr != null) requestMgr.destroy();
        OwlTestSupport.reset();
    }

    @Test
    public void waterfallAsksOnePlatformAtATimeInPriorityOrder() throws Exception {
        // The Facebook stubs return no fill, so facebook_0 fails and the waterfall moves down the
        // priorities.
        System.setProperty("stub.facebook.nofill", "true");
        start(placement("[{\"platform\": \"facebook_0\", \"ecpm\": 9}, {\"platform\": \"adsense_0\", \"ecpm\": 4},"
                + " {\"platform\": \"facebook_1\", \"ecpm\": 2}]", "{}", null), true);
        // Right after launch only the top priority has been asked; the rest waits for its result.
        assertEquals(Arrays.asList("ask:facebook_0"), events);

        OwlTestSupport.waitFor(() -> events.size() >= 5, 5000);

        // With priorities ordered by ecpm 9, 4 and 2, facebook_0 fails, then adsense_0 is asked
        // and loads, and only after that is facebook_1 asked.
        assertEquals(Arrays.asList("ask:facebook_0", "fail:facebook_0", "ask:adsense_0", "load:adsense_0",
                "ask:facebook_1"), events.subList(0, 5));
        assertTrue(DGAdCacheDataBase.getInstance().has(DGAdType.Interstitial, "ads_0"));
    }

    @Test
    public void adGroupAsksAllPlatformsAtOnce() throws Exception {
        // With ad_group on, every active entry is asked at once, and the entry with "state": 0 is
        // left out. The request manager is not launched, so both requests stay pending.
        settings("US", true);
        start(placement("[{\"platform\": \"facebook_0\", \"ecpm\": 9}, {\"platform\": \"adsense_0\", \"ecpm\": 4},"
                + " {\"platform\": \"facebook_1\", \"ecpm\": 2, \"state\": 0}]", "{}", null), false);

        assertEquals(Arrays.asList("facebook_0", "adsense_0"), asked);
        assertEquals(2, requestMgr.getPendings());
    }

    @Test
    public void floorsGradesAndSubsComeFromThePlacement() throws Exception {
        settings("US", true);
        JSONObject subs = new JSONObject("{" + PLATFORMS + ", \"countries\": {\"all\": [{\"platform\": \"facebook_1\", \"ecpm\": 6}]}}");
        // The strategies put High at 8, Middle at 3 and Low at 0. facebook_0 at 9 is High with a
        // floor of 9.0, and adsense_0 at 2 is Low. The subs entry facebook_1 at 6, or 4.8 after
        // the 0.8 discount, is Middle either way. Adapters that are not subs keep a discount of
        // 1.0.
        start(placement("[{\"platform\": \"facebook_0\", \"ecpm\": 9}, {\"platform\": \"adsense_0\", \"ecpm\": 2}]",
                "{\"subs_discount\": 0.8}", null), subs);

        DGAdInterstitialAdapter high = adapters.get("facebook_0");
        DGAdInterstitialAdapter low = adapters.get("adsense_0");
        DGAdInterstitialAdapter sub = adapters.get("facebook_1");
        assertEquals(9.0, high.getFloorEcpm(), 0);
        assertEquals(DGAdGrade.High, high.getGrade());
        assertEquals(DGAdGrade.Low, low.getGrade());
        assertEquals(DGAdGrade.Middle, sub.getGrade());
        assertTrue(sub.isSubs() && !high.isSubs());
        assertEquals(0.8, sub.getDiscount(), 0);
        assertEquals(1.0, high.getDiscount(), 0);
        assertTrue(subsLaunched);
    }

    @Test
    public void failuresWaitTheirRetryIntervalAndFreezeTheUnit() throws Exception {
        // The no-fill stub makes adsense_0 fail every time. The options retry after 1 s and freeze
        // the unit for 60 s after three requests.
        System.setProperty("stub.admob.nofill", "true");
        start(placement("[{\"platform\": \"adsense_0\", \"ecpm\": 4}]",
                "{\"retry_secs\": [1], \"freeze_reqs\": 3, \"freeze_secs\": 60}", null), true);

        OwlTestSupport.waitFor(() -> events.size() >= 6, 20000);
        // A further 1.5 s of real time with no seventh event shows that the unit stays frozen.
        OwlTestSupport.idle(1500);

        // The third failure in a row freezes ads_0 for 60 s, so no fourth request follows.
        assertEquals(Arrays.asList("ask:adsense_0", "fail:adsense_0", "ask:adsense_0", "fail:adsense_0",
                "ask:adsense_0", "fail:adsense_0"), events);
        // times[1] is the first failure and times[2] the second ask, so they must be at least the
        // 1 s retry apart. More than 50000 ms left of the 60 s freeze means it began less than 10
        // s ago.
        assertTrue(times.get(2) - times.get(1) >= 1000);
        assertTrue(DGAdAdapter.getSdkFrozenMs("ads_0") > 50000);
    }

    @Test
    public void aBidAtTheFloorWinsAndABidBelowItLoses() throws Exception {
        // Sets up a single bidder with a floor of 10.
        String priorities = "[{\"platform\": \"facebook_1\", \"ecpm\": 10}]";
        System.setProperty("stub.facebook.bid_cents", "1250");
        // 1250 cents is a bid of 12.5, above the floor of 10 and above the High threshold of 8.
        // The winner keeps its bid payload and has a request in the request manager.
        start(placement(priorities, "{}", "[\"facebook_1\"]"), false);

        DGAdInterstitialAdapter won = adapters.get("facebook_1");
        assertEquals(12.5, won.getPrice(), 1e-9);
        assertEquals(DGAdGrade.High, won.getGrade());
        assertNotNull(won.getInfo().get(DGAdConstant.BID_PAYLOAD));
        assertNotNull(requestMgr.queryRequestByAdapter(won));

        // The previous run is destroyed and asked is cleared, so only the new run is seen; start
        // builds a new request manager.
        mgr.destroy();
        asked.clear();
        // 900 cents is 9.0, which is under the floor, so the adapter is invalidated and no request
        // is queued.
        System.setProperty("stub.facebook.bid_cents", "900");
        start(placement(priorities, "{}", "[\"facebook_1\"]"), false);

        DGAdInterstitialAdapter lost = adapters.get("facebook_1");
        assertTrue(lost.isInvalidated());
        assertEquals(0, requestMgr.getPendings());

        // a lost bid goes on to the next priority at once
        mgr.destroy();
        asked.clear();
        // With a lower priority after it, the lost bid leads straight to asking adsense_0, without
        // waiting for any load result.
        start(placement("[{\"platform\": \"facebook_1\", \"ecpm\": 10}, {\"platform\": \"adsense_0\", \"ecpm\": 4}]",
                "{}", "[\"facebook_1\"]"), false);
        assertEquals(Arrays.asList("facebook_1", "adsense_0"), asked);
    }

    @Test
    public void cacheOrderIsByDiscountedPriceThenNonSubs() {
        // A fixed seed makes the list repeatable. Floors of only 0, 1 or 2 produce many equal
        // prices, so the subs tie rule is tested often.
        Random random = new Random(1);
        ArrayList<DGAdAdapter> list = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            Map<String, Object> info = new HashMap<>();
            info.put("platform_id", "ads_" + i);
            DGAdAdapter adapter = new DGAdAdapter("adsense_" + i, info, DGAdType.Interstitial);
            adapter.setFloorEcpm(random.nextInt(3));
            adapter.setIsSubs(random.nextBoolean());
            list.add(adapter);
        }

        DGAdCacheDataBase.sort(list);

        for (int i = 1; i < list.size(); i++) {
            DGAdAdapter a = list.get(i - 1);
            DGAdAdapter b = list.get(i);
            // In each neighbour pair, the first must have a strictly higher price, or an equal
            // price without a subs adapter placed ahead of a non-subs one.
            assertTrue(a.getPrice() > b.getPrice() || (a.getPrice() == b.getPrice() && (!a.isSubs() || b.isSubs())));
        }
    }

    @Test
    public void countryBlockIsTheCountryElseAllElseTheFirst() throws Exception {
        // us has a block of its own, de has an empty one, and all is the fallback.
        String countries = "{\"countries\": {\"us\": [{\"platform\": \"facebook_0\"}], \"de\": [],"
                + " \"all\": [{\"platform\": \"adsense_0\"}]}}";
        // Pairs of a country and its expected first platform. US uses its own lower-case block,
        // DE's empty block falls back to all, and FR, with no block, uses all.
        String[] expected = {"US", "facebook_0", "DE", "adsense_0", "FR", "adsense_0"};
        for (int i = 0; i < expected.length; i += 2) {
            // The settings change before each build because the country is read when the data is
            // built.
            settings(expected[i], false);
            DGAdPriority[] priorities = DGAdPlacementData.build(new JSONObject(countries), DGAdType.Interstitial, false).getPriorities();
            assertEquals(expected[i + 1], priorities[0].getPlatformId());
        }
        settings("FR", false);
        // Without an all block, FR takes the first block listed, which is jp's.
        JSONObject noAll = new JSONObject("{\"countries\": {\"jp\": [{\"platform\": \"facebook_1\"}]}}");
        assertEquals("facebook_1", DGAdPlacementData.build(noAll, DGAdType.Interstitial, false).getPriorities()[0].getPlatformId());
    }

    // region The placement's part

    private DGAdPlacementData placement(String priorities, String options, String bids) throws Exception {
        // Puts the priorities under countries.all together with the shared platforms, the given
        // options and fixed strategy thresholds, and adds a bids list only when one is given. For
        // example, placement(list, "{}", null) yields empty options and no bids key.
        return DGAdPlacementData.build(new JSONObject("{" + PLATFORMS + ", \"options\": " + options
                + ", \"strategies\": {\"high\": 8, \"middle\": 3, \"low\": 0}"
                + (bids != null ? ", \"bids\": " + bids : "")
                + ", \"countries\": {\"all\": " + priorities + "}}"), DGAdType.Interstitial, false);
    }

    /** subs: a JSONObject for a subs block; true to run the request manager (requests sent). */
    private void start(DGAdPlacementData data, Object subs) throws Exception {
        // A JSONObject becomes subs data, built with the subs flag set. Boolean true launches the
        // request manager on a 150 ms schedule so that requests are sent; false or a JSONObject
        // leaves it unlaunched, and requests stay pending.
        DGAdPlacementData subsData = subs instanceof JSONObject
                ? DGAdPlacementData.build((JSONObject) subs, DGAdType.Interstitial, true) : null;
        requestMgr = new DGAdRequestMgr();
        requestMgr.addPlacemnt("fullscreen_0");
        // A bid manager is passed only when the placement lists bids.
        mgr = new DGAdCacheMgr("fullscreen_0", data, subsData, requestMgr,
                data.hasBidding() ? DGAdBidRequestMgr.getInstance() : null);
        mgr.setListener(this);
        // data and subsData are set before mgr.launch() because launch asks for an adapter at once
        // and adapterForPlatform reads them.
        this.data = data;
        this.subsData = subsData;
        if (Boolean.TRUE.equals(subs)) {
            requestMgr.setScheduleInterval(150);
            requestMgr.launch();
        }
        mgr.launch();
    }

    private DGAdPlacementData data;
    private DGAdPlacementData subsData;

    private void record(String event) {
        events.add(event);
        // Appended together with each event, so times stays in step with events.
        times.add(System.currentTimeMillis());
    }

    private static void settings(String country, boolean adGroup) {
        Bundle extras = new Bundle();
        extras.putBoolean("ad_group", adGroup);
        // The ad_group extra chooses between the one-at-a-time waterfall and asking all platforms
        // together.
        DataTransferStation.setSettings(new DGAdSettingsBuilder().setCountryCode(country).setExtraParameter(extras).build());
    }

    @Override
    public boolean shouldCache(String platformId) {
        // Lets every platform be cached.
        return true;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        asked.add(platformId);
        record("ask:" + platformId);
        // Takes the info from the main placement if it lists the platform, and otherwise from the
        // subs data.
        Map<String, Object> info = (data.getPlatforms().has(platformId) ? data : subsData).getPlatformInfo(platformId);
        DGAdInterstitialAdapter adapter = new DGAdInterstitialAdapter(platformId, info, DGAdType.Interstitial, this);
        adapters.put(platformId, adapter);
        return adapter;
    }

    @Override
    public void subsDidLaunch() {
        subsLaunched = true;
    }

    @Override
    public void onInterstitialLoaded(DGAdInterstitialAdapter adapter) {
        record("load:" + adapter.getPlatformId());
        // The load is recorded before it is forwarded, so any ask the manager makes in response
        // comes after it in events.
        mgr.onAdLoaded(adapter);
    }

    @Override
    public void onInterstitialFailed(DGAdInterstitialAdapter adapter, DGAdErrorCode errorCode) {
        record("fail:" + adapter.getPlatformId());
        mgr.onAdFailedToLoad(adapter, errorCode);
    }

    /**
     * Show and revenue callbacks play no part in these caching tests.
     */
    @Override public void onInterstitialStartLoad() { }
    @Override public void onInterstitialShown(DGAdInterstitialAdapter adapter) { }
    @Override public void onInterstitialClicked(DGAdInterstitialAdapter adapter) { }
    @Override public void onInterstitialDismissed(DGAdInterstitialAdapter adapter) { }
    @Override public void onInterstitialExpired(DGAdInterstitialAdapter adapter) { }
    @Override public void onLeaveApplication(DGAdInterstitialAdapter adapter) { }
    @Override public void onRevenuePaid(DGAdInterstitialAdapter adapter) { }

    // endregion
}
