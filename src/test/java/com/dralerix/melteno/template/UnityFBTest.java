/*
 * Checks that after common setup and UnityFB's onCreate, logging an event activates the app with
 * the Facebook logger. It also checks that the event name and bundle are recorded unchanged.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N3: Facebook app events through UnityFB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityFBTest {
    @Test
    public void logsEventsAndActivatesApp() {
        // The recorded event list is static and shared across the process, so it is cleared first.
        // Index 0 must then be this test's event.
        AppEventsLogger.loggedEvents.clear();
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, (String) null));
        UnityFB.getInstance().onCreate();
        Bundle params = new Bundle();
        params.putString("level", "3");
        UnityFB.logEvent("ha1", params);
        // The last activation is compared, so activations recorded by earlier tests do not matter.
        assertEquals(RuntimeEnvironment.getApplication(), AppEventsLogger.activatedApps.get(AppEventsLogger.activatedApps.size() - 1));
        assertEquals("ha1", AppEventsLogger.loggedEvents.get(0).first);
        assertEquals("3", AppEventsLogger.loggedEvents.get(0).second.getString("level"));
    }
}
