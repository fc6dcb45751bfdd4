/*
 * Drives ABTest from start to end. The first test prepares the app context, Firebase and Adjust in
 * that order before touching ABTest, then checks the attribution code, a remote config fetch and
 * the group acknowledgement logged to Firebase Analytics. The second test checks only the parsing
 * of attribution strings.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dralerix.melteno.template.UnityFirebase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.firebase.FirebaseImpl;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** N5: the A/B test: code and build from attribution, group and values from remote config, the group acknowledged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ABTestTest {
    @After
    public void tearDown() {
        // Cleared so that a later test does not read this test's remote config file.
        System.clearProperty("firebase.remoteconfig.file");
    }

    @Test
    public void codeGroupValuesAndAck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, (String) null));
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());
        // Cleared before Adjust starts, so the size check below counts only events tracked in this
        // test.
        Adjust.trackedEvents.clear();
        UnityAdjust.onCreate(app, new AdjustConfig(app, "bpdailytoken", AdjustConfig.ENVIRONMENT_PRODUCTION));

        assertTrue(ABTest.isUndefined());
        ABTest.setABCode(1, 7);
        // This second setABCode does not take effect: the code stays 1 and the version stays 7.
        ABTest.setABCode(2, 9);
        assertEquals(1, ABTest.getCode());
        assertEquals(7, ABTest.getVersionCode());
        // Unlike setABCode, updateCode replaces the code. Calling it twice with the same values
        // tracks one Adjust event, not two.
        ABTest.updateCode(2, 9);
        ABTest.updateCode(2, 9);
        assertEquals(2, ABTest.getCode());
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals("abtb01", Adjust.trackedEvents.get(0).eventToken);

        File file = File.createTempFile("remoteconfig", ".json");
        // The color is stored under a prefixed key but read back as getValue("color"), so ABTest
        // adds the prefix itself. The remote code is stored as the string "2" and read back as the
        // int 2.
        Files.write(file.toPath(), "{\"bpdaily_group\":\"B\",\"bpdaily_color\":\"red\",\"ab_code\":\"2\"}".getBytes());
        // Set before the fetch below, which takes its values from this file.
        System.setProperty("firebase.remoteconfig.file", file.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the result, because a lambda can capture only
        // effectively final locals.
        boolean[] done = new boolean[1];
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        RemoteConfig.fetch(activity, (success, cache) -> done[0] = success);
        // Runs the main looper so the fetch callback has fired before done is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(done[0]);
        assertEquals("B", ABTest.getGroup());
        assertEquals("red", ABTest.getValue("color"));
        assertEquals(2, ABTest.getRemoteCode());

        // No acknowledgement exists before ackGroup. Afterwards it appears both as an ack_group
        // event and as a user property holding the group.
        assertFalse(ABTest.hasAckGroup());
        ABTest.ackGroup();
        FirebaseAnalytics analytics = AnalyticsFirebase.getInstance().getFirebaseAnalytics();
        assertTrue(analytics.eventNames.contains("ack_group"));
        assertEquals("B", analytics.userProperties.get("ack_group"));
        assertTrue(ABTest.hasAckGroup());
    }

    @Test
    public void codesParsedFromAttribution() {
        // Null and empty entries do not stop the scan, and matching ignores case. The B12 entry
        // comes earlier than abtest_a3 and wins, giving code 2 for b and build 12, because the x
        // ends the digits.
        String[] urls = {"", null, "cr_ABTEST_B12x", "abtest_a3"};
        assertEquals(2, ABTest.parseABCode(urls));
        assertEquals(12, ABTest.parseBuildCode(urls));
        // Within a single string the later tag, a5, is the one read, giving code 1 and build 5.
        assertEquals(1, ABTest.parseABCode(new String[]{"g_abtest_b4_abtest_a5"}));
        assertEquals(5, ABTest.parseBuildCode(new String[]{"g_abtest_b4_abtest_a5"}));
        // A string with no tag gives code 0, and a tag with no digits gives build 0.
        assertEquals(0, ABTest.parseABCode(new String[]{"organic"}));
        assertEquals(0, ABTest.parseBuildCode(new String[]{"abtest_a"}));
    }
}
