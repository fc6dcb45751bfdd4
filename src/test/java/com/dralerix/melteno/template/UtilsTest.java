/*
 * Checks the Utils calls the game makes. getString returns a "@string/" reference unchanged until
 * an activity is set, resolves it after, and returns null for an unknown name. An empty id passed
 * to setPlayAdId is ignored. getDurationDays counts local calendar days crossed, with a sign.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** S10: the template utilities the game calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {
    @Test
    public void stringsIdsPlatformAndDays() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, (String) null));
        // No activity is set yet, so the reference comes back as given.
        assertEquals("@string/app_name", Utils.getString("@string/app_name"));
        Utils.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("BP Daily", Utils.getString("@string/app_name"));
        assertNull(Utils.getString("@string/no_such_string"));
        assertEquals("plain", Utils.getString("plain"));

        Utils.setPlayAdId("gaid-1");
        // The empty id must not overwrite the one set just before.
        Utils.setPlayAdId("");
        assertEquals("gaid-1", Utils.getPlayAdId());
        assertEquals("bpdaily", Utils.getTrackAppId());
        assertFalse(Utils.isAmazonPlatform());
        assertFalse(Utils.isGetAppsPlatform());

        // The default zone is fixed so day boundaries are known: 15 hours after the epoch is 23:00
        // at GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        long hour = 3_600_000L;
        long lateEvening = 15 * hour; // 23:00 local on day 0
        // 23:00 to 01:00 crosses midnight, giving 1 for two hours. 23:00 to 23:30 stays on day 0,
        // giving 0. Swapping the order gives -1.
        assertEquals(1, Utils.getDurationDays(lateEvening, lateEvening + 2 * hour));
        assertEquals(0, Utils.getDurationDays(lateEvening, lateEvening + 30 * 60_000L));
        assertEquals(-1, Utils.getDurationDays(lateEvening + 2 * hour, lateEvening));
    }
}
