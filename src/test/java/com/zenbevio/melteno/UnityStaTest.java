/*
 * Checks the statistics UnitySta gives the game (app opens, install and total days, ad revenue by
 * day, country) and the milestone events it sends once each to Firebase, Adjust and the Facebook
 * app events logger. setUp adds an Adjust token to the manifest meta-data, then starts the app
 * context, Firebase and Adjust in that order, clearing the recorded events before Adjust starts.
 * The day counts are driven by writing the stored install and last-open times directly.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dralerix.melteno.template.UnityFirebase;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.firebase.FirebaseImpl;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** T5 and T6: the statistics the game reads, and the milestone events sent once each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain app: GlobalApplication would start the SDKs first
public class UnityStaTest {
    /**
     * The Firebase Analytics instance whose recorded event names the milestone test reads.
     */
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Added before the app context starts, so that the ha2 milestone can be tracked in Adjust
        // under tokha2.
        info.applicationInfo.metaData.putString("com.melteno.adjust.event.ha2", "tokha2");
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, (String) null));
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());
        analytics = AnalyticsFirebase.getInstance().getFirebaseAnalytics();
        Adjust.trackedEvents.clear();
        // Cleared so that each test counts only its own Adjust and Facebook events.
        AppEventsLogger.loggedEvents.clear();
        UnityAdjust.onCreate(app, new AdjustConfig(app, "bpdailytoken", AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    /**
     * Builds an AdMob ad with the given type, grade and revenue in USD. The eCPM is revenue times
     * 1000, so 0.25 gives 250.
     */
    private static DGAdInfo ad(DGAdType type, DGAdGrade grade, double revenue) {
        DGAdInfo info = new DGAdInfo();
        info.setAdType(type);
        info.setAdGrade(grade);
        info.setPlatform(DGAdPlatform.Admob);
        info.setRevenue(revenue);
        info.setEcpm(revenue * 1000);
        info.setCurrency("USD");
        return info;
    }

    @Test
    public void statisticsForTheGame() {
        // The first open makes both first-open and first-install true. A second open on the same
        // day clears first-open and raises the daily count to 2.
        UnitySta.setInstallVersionCode(12);
        UnitySta.onAppOpen();
        assertTrue(UnitySta.isFirstOpen());
        assertTrue(UnitySta.isFirstInstall());
        UnitySta.onAppOpen();
        assertFalse(UnitySta.isFirstOpen());
        assertEquals(2, UnitySta.getAppOpenTimesDaily());
        // On install day the open-day count is 0 and the total day count is 1.
        assertEquals(0, UnitySta.getAppOpenDays());
        assertEquals(1, UnitySta.getAppTotalDays());

        UnitySta.onRevenuePaid(ad(DGAdType.Interstitial, DGAdGrade.High, 0.25));
        UnitySta.onRevenuePaid(ad(DGAdType.Banner, DGAdGrade.Low, 0.5));
        // 0.25 plus 0.5 gives 0.75, which is the total revenue, the revenue on day 0 and the
        // revenue up to day 1. The 1e-9 tolerance allows for double rounding.
        assertEquals(0.75, UnitySta.getAdRevenue(), 1e-9);
        assertEquals(0.75, UnitySta.getAdRevenueOnDay(0), 1e-9);
        assertEquals(0.75, UnitySta.getAdRevenuesToDay(1), 1e-9);
        UnitySta.setCountryCode("DE");
        assertEquals("DE", UnitySta.getCountryCode());

        // installed and last opened three days ago: three open days, one more day counted once
        long installed = System.currentTimeMillis() - 3 * 86_400_000L - 1000;
        // The activation time is stored as a double and the last open time as a long, and both are
        // set a little over three days back.
        UserPrefs.setDoubleForKey("device_activate_time", installed);
        UserPrefs.setLongForKey("app_last_open_time", installed);
        assertEquals(3, UnitySta.getAppOpenDays());
        // The first read adds one day, giving 2. The repeated read still gives 2, so the day is
        // counted only once.
        assertEquals(2, UnitySta.getAppTotalDays());
        assertEquals(2, UnitySta.getAppTotalDays());
    }

    @Test
    public void milestoneEventsOnceEach() {
        UnitySta.onAppOpen();
        // Four high-grade interstitials are followed by one banner, five impressions in all.
        for (int i = 0; i < 4; i++) {
            UnitySta.onAdImpressionEvent(ad(DGAdType.Interstitial, DGAdGrade.High, 0.01));
        }
        UnitySta.onAdImpressionEvent(ad(DGAdType.Banner, DGAdGrade.High, 0.01));
        List<String> fired = new ArrayList<>(analytics.eventNames);
        // retainAll keeps the firing order, so the comparison checks both order and membership.
        // ha4 and day1ha5 are kept in the filter, so the comparison would fail if either fired.
        fired.retainAll(List.of("ha1", "ha2", "ha3", "ha4", "a1", "a4", "day1ha1", "day1ha4", "day1a4", "na1", "na4", "day1ha5"));
        assertEquals(List.of("ha1", "a1", "na1", "day1ha1", "ha2", "ha3", "a4", "na4", "day1ha4", "day1a4"), fired);
        // ha2 fires only once even though impressions keep coming after it.
        assertEquals(1, analytics.eventNames.stream().filter("ha2"::equals).count());
        // day1a3 is checked in the Facebook app events log.
        assertTrue(AppEventsLogger.loggedEvents.stream().anyMatch(e -> e.first.equals("day1a3")));
        // tokha2 is the token put in the meta-data in setUp, and it is tracked exactly once.
        assertEquals(1, Adjust.trackedEvents.stream().filter(e -> e.eventToken.equals("tokha2")).count());
        assertEquals(1, Adjust.trackedEvents.stream().filter(e -> e.eventToken.equals("adha01")).count()); // ha1's token from the manifest
        // Five impressions were sent, but the count is 4, so the banner is not counted.
        assertEquals(4, UnitySta.getAllAdCount());
    }
}
