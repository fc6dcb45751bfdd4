/*
 * Shared setup for the owl tactic tests. init and start attach a Recorder to DGAdMediationManager
 * and initialize an OwlGopherTactic through it; start also waits for an init-complete event.
 * waitFor advances the paused main looper in small steps while real time passes, and idle uses it
 * to spend a fixed amount of real time. After each test, stop destroys the placements and halts
 * the network queue. reset then clears the stub properties, nulls the process-wide singletons by
 * reflection and restores the DataTransferStation defaults.
 */
package com.melteno.tactic.owl.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.applovin.sdk.AppLovinSdk;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.fundation.json.DGAdNetwork;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdContext;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.base.bidding.DGAdBidRequestMgr;
import com.melteno.tactic.owl.base.common.DGAdTimerGroup;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.internal.DGAdRequestMgr;
import com.melteno.tactic.owl.base.placement.DGAdPlacement;
import com.melteno.tactic.owl.base.util.DGAdConfig;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Starts the owl tactic the way the host does (DGAdMediationManager with settings and listeners),
 * from the bundled MAX.json and ecpm.json, and resets the process-wide singletons between tests.
 */
public final class OwlTestSupport {
    /**
     * These are the system properties the tests set to steer stub responses. reset clears each
     * one, so one test's setting does not carry into the next.
     */
    static final String[] STUB_SETTINGS = {"stub.ads.click", "stub.facebook.nofill", "stub.facebook.bid_cents",
            "stub.unity.nofill", "stub.admob.nofill", "stub.admob.value_micros", "stub.max.country", "stub.max.revenue"};

    /** Host listener events, e.g. "displayed:Interstitial" or "revenue:RewardedVideo". */
    static final class Recorder implements DGAdManagerListener, DGAdRevenueListener {
        /**
         * A synchronized list, because waitFor polls it while callbacks append to it. of() holds
         * the list's lock while iterating, as a synchronizedList requires for iteration.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Holds the unit id of each displayed ad, in display order.
         */
        final List<String> displayedUnits = new ArrayList<>();

        /**
         * Events read "name:adType", for example "hidden:Interstitial".
         */
        private void add(String name, DGAdInfo info) { events.add(name + ":" + info.getAdType()); }
        public void onSdkInitStart(String name) { events.add("initStart:" + name); }
        public void onSdkInitComplete(String name) { events.add("initComplete:" + name); }
        public void onRewardedVideoCompleted(DGAdInfo info) { add("completed", info); }
        public void onRewardedVideoStarted(DGAdInfo info) { add("started", info); }
        public void onUserRewarded(DGAdInfo info, DGAdReward reward) { add("rewarded", info); }
        /**
         * Load starts end with the mediation name, as in "startLoad:Interstitial:Self", so of()
         * never matches them; the tests count them with selfLoads instead.
         */
        public void onAdStartLoad(DGAdType type, String mediation) { events.add("startLoad:" + type + ":" + mediation); }
        public void onBidResponse(DGAdInfo info) { add("bid", info); }
        public void onBidResponseFailure(DGAdInfo info) { add("bidFailed", info); }
        public void onAdLoaded(DGAdInfo info) { add("loaded", info); }
        /**
         * Failed loads are keyed by unit id, so of() never returns them.
         */
        public void onAdLoadFailed(String unitId, String error) { events.add("loadFailed:" + unitId); }
        public void onAdDisplayed(DGAdInfo info) { add("displayed", info); displayedUnits.add(info.getUnitId()); }
        public void onAdHidden(DGAdInfo info) { add("hidden", info); }
        public void onAdDisplayFailed(DGAdInfo info) { add("displayFailed", info); }
        public void onAdClicked(DGAdInfo info) { add("clicked", info); }
        public void onAdRevenuePaid(DGAdInfo info) { add("revenue", info); }

        /**
         * Keeps the events that end in ":" plus the type and returns the part before the first
         * colon. For Interstitial, "displayed:Interstitial" gives "displayed", while
         * "initStart:Self+Max" matches no type at all.
         */
        List<String> of(DGAdType type) {
            List<String> out = new ArrayList<>();
            synchronized (events) {
                for (String e : events) {
                    if (e.endsWith(":" + type)) out.add(e.substring(0, e.indexOf(':')));
                }
            }
            return out;
        }
    }

    public static void reset() throws Exception {
        for (String key : STUB_SETTINGS) {
            System.clearProperty(key);
        }
        // Each name must match a declared static field; otherwise getDeclaredField throws, and the
        // calling setup or teardown fails.
        setStatic(DGAdMediationManager.class, "isInitialized", false);
        setStatic(DGAdMediationManager.class, "adTactic", null);
        setStatic(DGAdConfig.class, "instance", null);
        setStatic(DGAdCacheDataBase.class, "mInstance", null);
        setStatic(DGAdBidRequestMgr.class, "sInstance", null);
        setStatic(DGAdRequestMgr.class, "mInstance", null);
        setStatic(DGAdRequestMgr.class, "mBannerInstance", null);
        setStatic(DGAdTimerGroup.class, "mInstance", null);
        setStatic(DGAdAdapter.class, "sInUseSdkIds", null);
        setStatic(DGAdAdapter.class, "sFrozenSdkMs", null);
        setStatic(DGAdAdapter.class, "sFrozenSdkNums", null);
        setStatic(DGAdNetwork.class, "mInstance", null);
        setStatic(AppLovinSdk.class, "instance", null);
        setStatic(DGAdUtils.class, "mAdParentLayout", null);
        setStatic(DGAdUtils.class, "mContentView", null);
        // All context flags are set to false and the settings go back to defaults, so a country or
        // extras set by one test are dropped.
        DataTransferStation.setContextData(new DGAdContext(false, false, false, false, false, false));
        DataTransferStation.setSettings(new DGAdSettingsBuilder().build());
        // The local-config switch is removed here, so only localConfigOnly turns it on.
        DataTransferStation.INSTANCE.getDebugSettings().remove("isOnlyUseLocalConfig");
    }

    /** The configs come from the bundled assets only (the host's debug switch). */
    public static void localConfigOnly() throws Exception {
        // reset must run first because it removes the key that the next line sets.
        reset();
        DataTransferStation.INSTANCE.getDebugSettings().put("isOnlyUseLocalConfig", true);
    }

    /** Stops what a test's tactic left running (request timers, waterfalls). */
    @SuppressWarnings("unchecked")
    static void stop(OwlGopherTactic tactic) throws Exception {
        // tactic is still null when a test failed before start returned.
        if (tactic == null) return;
        Field f = OwlGopherTactic.class.getDeclaredField("mPlacements");
        f.setAccessible(true);
        // Iterates over a copy, so the loop is unaffected if destroy changes mPlacements.
        for (DGAdPlacement p : new ArrayList<>((List<DGAdPlacement>) f.get(tactic))) {
            p.destroy();
        }
        DGAdNetwork network = DGAdNetwork.Companion.getInstance(DGAdUtils.getContext());
        if (network != null) {
            network.stopMonitoring();
            // Stopping the Volley queue ends its dispatcher threads, so no request from this test
            // can call back into the next one.
            Field queue = DGAdNetwork.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(network)).stop();
        }
    }

    static Activity activity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static OwlGopherTactic start(Activity activity, Recorder recorder, Bundle extras) {
        OwlGopherTactic tactic = init(activity, recorder, extras);
        // Any initComplete event ends the wait, which lasts at most 5 s of real time.
        waitFor(() -> recorder.events.stream().anyMatch(e -> e.startsWith("initComplete")), 5000);
        return tactic;
    }

    /** Inits the tactic through DGAdMediationManager, as ADSupport does for the host. */
    static OwlGopherTactic init(Activity activity, Recorder recorder, Bundle extras) {
        // The listeners go on before init so that the init start event is recorded.
        DGAdMediationManager.INSTANCE.addAdManagerListener(recorder);
        DGAdMediationManager.INSTANCE.addAdRevenueListener(recorder);
        OwlGopherTactic tactic = new OwlGopherTactic();
        DGAdMediationManager.INSTANCE.init(activity, tactic,
                new DGAdSettingsBuilder().setExtraParameter(extras != null ? extras : new Bundle()).build());
        return tactic;
    }

    /**
     * Runs the main looper (its clock in steps of 50 ms) while real time passes for the request
     * schedule timers, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) {
        // Each round checks the condition, fails once the real-time deadline has passed, advances
        // the looper clock by 50 ms and sleeps 10 ms. A 3000 ms wait therefore runs at most about
        // 300 rounds, moving the looper clock forward by up to about 15 s while 3 s pass in real
        // time.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from the sleep become an AssertionError. The
            // timeout assertion is itself an Error and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    public static void idle(long realMs) {
        long end = System.currentTimeMillis() + realMs;
        // The extra second keeps waitFor's own deadline from firing before the end time.
        // idle(1500) spends about 1.5 s of real time, with the looper moving 50 ms each round.
        waitFor(() -> System.currentTimeMillis() >= end, realMs + 1000);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The null receiver makes this set the static field.
        f.set(null, value);
    }
}
