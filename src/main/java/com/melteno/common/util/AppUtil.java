/*
 * Static helpers over PackageManager and ActivityManager for the running app: an install check,
 * the display label, the debuggable flag and its own process name. They also fetch package info
 * directly or on an AsyncTaskEx, and restart by relaunching the launcher activity in a new task
 * and killing the current process.
 */
package com.melteno.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.common.AppContext;
import com.melteno.common.scheduler.AsyncTaskEx;
import com.safedk.android.utils.Logger;

import java.util.List;

public class AppUtil {
    /**
     * 检测某APP是否安装
     *
     */
    public static boolean isAppInstalled(final @NonNull Context context, final @Nullable String packageName) {
        // Null or empty names return false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept; an
                // unknown package throws NameNotFoundException and yields false.
                return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    public static @NonNull
    String getAppLabel(@NonNull Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means there is no string resource, so the raw nonLocalizedLabel is used;
        // if neither yields text, the package name is returned.
        final String appLabel = stringId == 0
                ? (applicationInfo.nonLocalizedLabel == null ? null : applicationInfo.nonLocalizedLabel.toString())
                : context.getString(stringId);
        return !TextUtils.isEmpty(appLabel) ? appLabel : context.getPackageName();
    }

    /**
     * 判断当前App是否是Debug模式
     */
    public static boolean isAppDebuggable(@NonNull Context context) {
        int flags = context.getApplicationInfo().flags;
        // Masks every bit but FLAG_DEBUGGABLE, so any nonzero remainder means the app is
        // debuggable.
        flags &= ApplicationInfo.FLAG_DEBUGGABLE;
        return flags != 0;
    }

    public static @NonNull
    String getProcessName(@NonNull Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            if (processInfos != null) {
                // Linear scan of running processes for this pid; the result is empty when the
                // manager or list is null or no entry matches.
                for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                    if (process.pid == pid) {
                        processName = process.processName;
                        break;
                    }
                }
            }
        }
        return processName;
    }

    public static PackageInfo getPackageInfo(final @NonNull Context context) {
        String pkName;
        try {
            pkName = context.getPackageName();
            // Flags 0 fetches the basic fields only; any exception, not only
            // NameNotFoundException, returns null.
            return context.getPackageManager().getPackageInfo(pkName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void getPackageInfoAsync(final @NonNull Context context, final @NonNull AsyncTaskEx.Callback<PackageInfo> callback) {
        // getPackageInfo already turns failures into null, so the callback normally receives null
        // instead of the error handler firing.
        AsyncTaskEx<Void, PackageInfo> asyncTask = new AsyncTaskEx<>(
                params -> AppUtil.getPackageInfo(context),
                callback,
                e -> callback.onResult(null)
        );
        asyncTask.execute();
    }

    /**
     * 重启app
     */
    public static void restart() {
        AppContext.run(() -> {
            Context context = AppContext.getContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) return;
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK wipes the
            // existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            // Killing comes after startActivity so the launch request is already sent; with no
            // launch intent the method returns without killing.
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    /**
     * Logs the call through Logger, ignores a null intent, then starts the activity.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
