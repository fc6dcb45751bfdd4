/*
 * Three steps share REMINDER_ID as both the alarm's request code and the notification id:
 * switchNotification(true) arms one wake-up alarm a day ahead, switchNotification(false) disarms
 * it and removes a posted reminder, and onReceive builds and posts the notification. Because all
 * three use the same id, scheduling again replaces the pending alarm instead of adding a second
 * one. On Android O and later, createNotificationDefaultChannel has to have run before onReceive
 * posts, because the builder names that channel.
 */
package com.dralerix.melteno.template;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixnotia.android.Res;
import com.melteno.common.AppContext;

import java.util.Random;

/**
 * Local notifications: the default channel, and a reminder that is scheduled when the app goes to
 * the background and cancelled when it comes back. The alarm's broadcast reaches onReceive, which
 * posts the reminder (layout Res.layout.notification, text one of the wakeUpText strings).
 */
public class SHNotification extends BroadcastReceiver {
    private static final int REMINDER_ID = 1001;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the trailing L makes the multiplication
     * long-valued.
     */
    private static final long REMINDER_DELAY_MS = 24 * 60 * 60 * 1000L;
    /**
     * How many wakeUpText strings onReceive picks from.
     */
    private static final int REMINDER_TEXTS = 5;

    public static void createNotificationDefaultChannel(Context context) {
        // Notification channels exist only from Android O (API 26); below that there is nothing to
        // create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getString(Res.string.default_notification_channel_id),
                    context.getString(Res.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private static PendingIntent reminderIntent(Context context) {
        // Scheduling and cancelling both build this same intent with the same request code, so the
        // system resolves them to one PendingIntent: cancel finds the alarm that set armed, and
        // FLAG_UPDATE_CURRENT reuses it rather than making another.
        return PendingIntent.getBroadcast(context, REMINDER_ID, new Intent(context, SHNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** toBackground: schedule the reminder; else cancel it and take down a shown one. */
    public static void switchNotification(boolean toBackground) {
        Context context = AppContext.getContext();
        // With no application context yet, nothing is scheduled or cancelled.
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (toBackground) {
            // RTC_WAKEUP fires at a wall-clock time and may wake the device; set() lets the system
            // deliver somewhat later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY_MS, reminderIntent(context));
        } else {
            alarmManager.cancel(reminderIntent(context));
            context.getSystemService(NotificationManager.class).cancel(REMINDER_ID);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // nextInt(5) yields 0..4, so the name tried is wakeUpText1 through wakeUpText5;
        // getIdentifier returns 0 when no such string exists.
        int textId = context.getResources().getIdentifier("wakeUpText" + (new Random().nextInt(REMINDER_TEXTS) + 1), "string", context.getPackageName());
        String text = textId != 0 ? context.getString(textId) : context.getString(Res.string.app_name);
        RemoteViews views = new RemoteViews(context.getPackageName(), Res.layout.notification);
        views.setTextViewText(Res.id.notification_contentView, text);
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // activity.
        Intent launch = new Intent(context, Res.launchActivityCls).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The channel-taking constructor exists only from O; older systems use the one without a
        // channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, context.getString(Res.string.default_notification_channel_id))
                : new Notification.Builder(context);
        builder.setSmallIcon(Res.drawable.ic_notification_small)
                .setContentTitle(context.getString(Res.string.app_name))
                .setContentText(text)
                .setCustomContentView(views)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, REMINDER_ID, launch, PendingIntent.FLAG_IMMUTABLE));
        // Posting under REMINDER_ID replaces an earlier reminder rather than stacking a second
        // one.
        context.getSystemService(NotificationManager.class).notify(REMINDER_ID, builder.build());
    }
}
