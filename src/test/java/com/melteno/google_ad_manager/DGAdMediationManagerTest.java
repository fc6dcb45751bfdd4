/*
 * Checks DGAdMediationManager as a process-wide object: a reset before and after each test clears
 * its started flag and tactic and puts default settings and flags into DataTransferStation. The
 * test starts the manager with a recording tactic and debug settings. It then checks that settings
 * reach DataTransferStation, that pause and resume reach the tactic, and that ad calls reach the
 * tactic with an AdMob platform mask widened by Google Ad Manager.
 */
package com.melteno.google_ad_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A9 and the platform masks: the manager starts its tactic with the settings, hands on pause and
 *  resume, and widens an AdMob mask with Google Ad Manager. */
@RunWith(RobolectricTestRunner.class)
public class DGAdMediationManagerTest {
    /**
     * Records init, lifecycle, ready and show calls; isAdReady always answers true and countAd
     * always answers 0.
     */
    static class Tactic extends DGAdManager {
        final List<String> calls = new ArrayList<>();

        @Override public void init(Activity activity) { calls.add("init"); }
        @Override public void showAd(String token, DGAdType adType, Long adPlatform) { calls.add("show " + adType + " " + adPlatform); }
        @Override public void disableAd(DGAdType adType) { }
        @Override public boolean isAdReady(DGAdType adType, Long adGrade, Long adPlatform) { calls.add("ready " + adPlatform); return true; }
        @Override public int countAd(DGAdType adType, Long adGrade, Long adPlatform) { return 0; }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void hideBanner() { }
        @Override public void setBannerPosition(boolean isTop) { }
    }

    /** The manager starts once per process: each test starts and leaves it unstarted. */
    @Before
    @After
    public void unstart() throws Exception {
        for (String name : new String[]{"isInitialized", "adTactic"}) {
            Field field = DGAdMediationManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // adTactic goes to null and isInitialized to false.
            field.set(DGAdMediationManager.INSTANCE, name.equals("adTactic") ? null : false);
        }
        // Default settings, with logging and test ads off, so one test's debug settings do not
        // carry over.
        DataTransferStation.setSettings(new DGAdSettingsBuilder().build());
        DataTransferStation.INSTANCE.setLoggingEnabled(false);
        DataTransferStation.INSTANCE.setTestAdEnabled(false);
    }

    @Test
    public void startsTheTacticAndHandsOnLifecycleAndMasks() {
        Tactic tactic = new Tactic();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DGAdMediationManager.INSTANCE.init(activity, tactic,
                new DGAdSettingsBuilder().isDebuggerEnabled(true).setSslEnable(true).build());
        assertTrue(DataTransferStation.INSTANCE.isLoggingEnabled());
        assertTrue(DataTransferStation.INSTANCE.isTestAdEnabled());
        assertTrue(DataTransferStation.getSettings().getSslEnable());

        DGAdMediationManager.INSTANCE.onPause();
        // After onPause the shared context data reads as paused, and the tactic also records
        // "pause".
        assertTrue(DataTransferStation.getContextData().isPaused());
        DGAdMediationManager.INSTANCE.onResume();
        long admob = DGAdPlatform.Admob.getValue();
        long unity = DGAdPlatform.Unity.getValue();
        // The AdMob mask reaches the tactic with Google Ad Manager's bit ORed in, while the Unity
        // mask passes unchanged.
        DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, null, admob);
        DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial, null, unity);
        // A null platform is passed through as null.
        DGAdMediationManager.INSTANCE.showAd("t", DGAdType.RewardedVideo, null);
        assertEquals(List.of("init", "pause", "resume",
                "ready " + (admob | DGAdPlatform.GoogleAdManager.getValue()), "ready " + unity,
                "show RewardedVideo null"), tactic.calls);
    }
}
