/*
 * Checks and requests runtime permissions, with special cases that depend on the Android version.
 * Below Android 13 the notification permission is answered from notification settings and met by
 * creating a default channel. On 13 and above, storage write is reported as granted for apps that
 * target 13 or higher. Every request uses REQUEST_CODE, and onRequestPermissionsResult turns
 * matching results into a JSON object for UnityMessenger.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dralerix.melteno.template.SHNotification;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.engin.UnityMessenger;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Permissions {

    public static final int REQUEST_CODE = 201119;
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Returns false when notifications are off for the app, or on Android 8+ when the
     * "default_channel" channel exists with no importance; a missing channel counts as on.
     */
    public static boolean isNotificationSysOn(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel("default_channel");
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(String permission) {
        Context ctx = AppContext.getContext().getApplicationContext();
        // Reported as granted without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permission.equals(WRITE_EXTERNAL_STORAGE) && ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        // Before Android 13 there is no runtime notification permission, so the answer comes from
        // the notification settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permission.equals(POST_NOTIFICATIONS)) {
            return isNotificationSysOn(ctx);
        }
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(String[] permissions) {

        if (permissions == null || permissions.length == 0) return;

        Activity activity = AppContext.getInstance().getActivity();

        // The array is copied into a mutable list so that entries can be removed.
        ArrayList<String> checkList = new ArrayList<>(Arrays.asList(permissions));
        // 13.0 创建 default 通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The channel is also created when only the storage permission is requested; only the
            // notification entry is then removed, and the storage entry stays in the request.
            if ((checkList.contains(POST_NOTIFICATIONS) || checkList.contains(WRITE_EXTERNAL_STORAGE)) &&
                    activity.getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
                SHNotification.createNotificationDefaultChannel(activity);
                checkList.remove(POST_NOTIFICATIONS);
            }
        } else if (checkList.contains(POST_NOTIFICATIONS)) {
            SHNotification.createNotificationDefaultChannel(activity);
            checkList.remove(POST_NOTIFICATIONS);
        }

        // If every entry was removed, no request is made and onRequestPermissionsResult is never
        // reached.
        if (checkList.size() > 0) {
            String[] requestList = checkList.toArray(new String[checkList.size()]);
            ActivityCompat.requestPermissions(activity, requestList, REQUEST_CODE);
        }
    }

    public static void requestNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

        // Asks at most once per install: the flag is stored just before the request, whatever the
        // user answers.
        if (UserPrefs.contains(POST_NOTIFICATIONS)) return;

        if (ActivityCompat.checkSelfPermission(context, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // A context that is not an Activity does nothing and leaves the flag unset, so a later
            // call can still ask.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                UserPrefs.setBoolForKey(POST_NOTIFICATIONS, true);
                ActivityCompat.requestPermissions(activity, new String[]{POST_NOTIFICATIONS}, REQUEST_CODE);
            }
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {

        if (requestCode != REQUEST_CODE) return;
        JSONObject json = new JSONObject();
        // Maps each name to its grant code, for example {"android.permission.CAMERA":0} for
        // granted and -1 for denied; a repeated name keeps the last result.
        for (int i = 0; i < permissions.length; i++) {
            try {
                json.put(permissions[i], grants[i]);
            } catch (JSONException e) {
            }
        }
        UnityMessenger.onRequestPermissionsResult(json.toString());
    }

    public static void requestPermissions(String permissions) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {

                // Names are split on commas without trimming, so "a,b" gives two names but "a, b"
                // gives " b" with a leading space.
                requestPermissions(permissions.split(","));
            }
        });
    }

    public static void goSettings() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Activity act = AppContext.getInstance().getActivity();
                // Opens this app's details screen in system settings, where the user can change
                // permissions denied earlier.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + act.getPackageName());
                intent.setData(uri);
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(act, intent);
            }

            public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                activity.startActivity(intent);
            }
        });
    }
}
