package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.zenbevio.melteno.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** S7: the default channel; a reminder scheduled in the background, shown when due, cancelled on resume. */
@RunWith(RobolectricTestRunner.class)
public class SHNotificationTest {
    @Test
    public void channelAndReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, (String) null));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        SHNotification.createNotificationDefaultChannel(app);
        assertEquals("Reminders", nm.getNotificationChannel("default_channel").getName().toString());
        assertTrue(Permissions.isNotificationSysOn(app));

        SHNotification.switchNotification(true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 60_000);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("default_channel", shown.get(0).getChannelId());
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);

        SHNotification.switchNotification(false);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
