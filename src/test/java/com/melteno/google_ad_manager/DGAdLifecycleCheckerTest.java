/*
 * Registers DGAdLifecycleChecker on the application, then starts two activities and stops them one
 * at a time, recording foreground and background reports. Two starts give a single foreground
 * report, and the background report comes only when no started activity is left.
 */
package com.melteno.google_ad_manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A11: the app's background check reports foreground once and background when the last activity stops. */
@RunWith(RobolectricTestRunner.class)
public class DGAdLifecycleCheckerTest {
    @Test
    public void reportsForegroundOnFirstStartAndBackgroundOnLastStop() {
        List<String> seen = new ArrayList<>();
        DGAdLifecycleChecker.INSTANCE.registerActivityLifecycleCallbacks(RuntimeEnvironment.getApplication());
        DGAdLifecycleChecker.INSTANCE.setAppBackgroundListener(new DGAdLifecycleChecker.AppBackgroundListener() {
            @Override public void onAppForeground() { seen.add("fg"); }
            @Override public void onAppBackground() { seen.add("bg"); }
        });
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).create().start();
        // b is still started, so stopping a reports nothing.
        a.stop();
        assertEquals(List.of("fg"), seen);
        b.stop();
        assertEquals(List.of("fg", "bg"), seen);
    }
}
