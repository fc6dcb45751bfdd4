/*
 * Holds static state for the app layer: a weak reference to the current Activity, the application
 * Context, a main-thread Handler, advertising IDs and a paused flag. Callers set the Activity or
 * Context first, and getters return null or a fallback until then. The run overloads move work
 * onto the main thread, and one of them keeps re-posting until a readiness check passes. Other
 * helpers resolve string resources by name, read platform and tracking IDs through
 * Util.getMetaData, and compute local-midnight timestamps and whole-day differences.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.FGHelper;
import com.melteno.common.util.Util;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public final class Utils {
    private final static String kMetaDataPlatform = "com.degoo.diguogameshow.platform";

    private static boolean sAppPaused;

    /**
     * Used with run(r, delayTime), which keeps polling prepared() and runs the task once it
     * returns true.
     */
    public interface ConditionalRunnable extends Runnable {
        // 满足才运行 否则一直重试
        public boolean prepared();
    }

    public static boolean isAppPaused() {
        return sAppPaused;
    }

    public static void setAppPaused(boolean paused){
        sAppPaused = paused;
    }

    private static String sTrackAppid;
    private static String sPlayAdId;
    private static String sAmazonAdId;

    private final static String ResPrefixString = "@string/";
    private static WeakReference<Activity> sActivity;
    private static Context sAppContext;
    private static Handler sHandler;

    public static String getPlayAdId() {
        return sPlayAdId;
    }

    public static void setPlayAdId(String playAdId) {
        // Null or empty IDs are ignored, so an earlier ID is kept, and FGHelper is only told about
        // non-empty values.
        if (playAdId == null || playAdId.isEmpty()) return;
        sPlayAdId = playAdId;
        FGHelper.setIDFA(sPlayAdId);
    }

    public static String getAmazonAdId() {
        return sAmazonAdId;
    }

    public static void setAmazonAdId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        sAmazonAdId = id;
    }

    public static boolean isAppInstalled(String appName) {
        if (sActivity == null) return false;
        // A missing package makes getPackageInfo throw, and a collected Activity fails with a null
        // dereference; both are caught and return false.
        synchronized (sActivity) {
            try {
                getActivity().getPackageManager().getPackageInfo(appName, 0);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Created lazily on first use and bound to the main looper, so every post runs on the UI
     * thread.
     */
    public static Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * Runs inline when already on the main thread, so ordering with the caller's code is kept;
     * otherwise the task is queued behind pending main-thread work.
     */
    public static void run(Runnable r) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            r.run();
        } else {
            Utils.getHandler().post(r);
        }
    }

    /**
     * The first prepared() check runs on the caller's thread and later checks run on the main
     * thread. There is no retry limit, so a task that never becomes prepared is re-posted every
     * delayTime forever.
     */
    public static void run(final ConditionalRunnable r, final long delayTime) {
        if(r.prepared()) {
            Utils.run(r);
        } else {
            Handler handler = Utils.getHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.run(r, delayTime);
                }
            }, delayTime);
        }
    }

    public static Context getContext() {
        if (sAppContext != null) return sAppContext;
        if (sActivity != null) return sActivity.get().getApplicationContext();
        return null;
    }

    public static void setContext(Context context) {
        sAppContext = context.getApplicationContext();
        MeltenoGameShow.setContext(context);
    }

    public static Activity getActivity() {
        return sActivity != null ? sActivity.get() : null;
    }

    public static void setActivity(Activity activity) {
        // Only the first application Context is stored, whichever of setContext or setActivity
        // runs first.
        if (sAppContext == null) sAppContext = activity.getApplicationContext();
        // A weak reference lets the Activity be collected, after which getActivity returns null.
        sActivity = new WeakReference<>(activity);
        MeltenoGameShow.setContext(activity);
    }

    public static <T> int indexOf(T[] source, T key) {
        for (int i = 0; i < source.length; i++) {
            if (source[i].equals(key)) return i;
        }
        return -1;
    }

    public static long getStandardZeroTime() {
        return getStandardZeroTime(System.currentTimeMillis());
    }

    // 返回 ts 所在当地日期的零点时间戳
    public static long getStandardZeroTime(long ts) {
        // The day length is in milliseconds: 86,400,000.
        final long DAY_MILLI = 24 * 60 * 60_000;
        long offset = TimeZone.getDefault().getRawOffset();
        // Shifts to local time, drops the part past midnight, then shifts back. With an offset of
        // 28,800,000 and ts 1,000,000,000, the sum 1,028,800,000 minus the remainder 78,400,000
        // minus the offset gives 921,600,000. getRawOffset excludes daylight saving, so the result
        // follows standard time.
        return ts + offset - (ts + offset) % DAY_MILLI - offset;
    }

    public static int getDurationDays(long ts1, long ts2) {
        // Counts calendar days between the two local midnights, so 23:00 on one day and 01:00 on
        // the next give 1, and a later ts1 gives a negative count.
        return (int) ((getStandardZeroTime(ts2) - getStandardZeroTime(ts1)) / (24 * 60 * 60_000));
    }

    public static boolean isAmazonPlatform() {
        String platform = getPlatformString();
        return (platform != null && platform.equals(MeltenoSta.PLATFORM_AMAZON));
    }

    public static boolean isGetAppsPlatform() {
        String platform = getPlatformString();
        return (getPlatformString() != null && platform.equals(MeltenoSta.PLATFORM_GETAPPS));
    }

    public static String getPlatformString() {
        return Util.getMetaData(kMetaDataPlatform);
    }

    public static String getString(String key) {
        // Without an Activity, even a "@string/" key is returned unchanged rather than resolved.
        if (sActivity == null || key == null) return key;

        if (key.startsWith(ResPrefixString)) {
            // "@string/app_name" becomes "app_name", which is then looked up by name, giving null
            // if no such string exists.
            key = key.substring(key.indexOf(ResPrefixString) + ResPrefixString.length());
            return getStringResource(key);
        }

        return key;
    }

    static public String getStringResource(String resKey) {
        if (getActivity() == null)
            return null;

        String packagename = getActivity().getPackageName();
        int resId = 0;
        Resources res = getActivity().getResources();
        // getIdentifier returns 0 when no string of that name exists in this package, which skips
        // straight to the error log.
        resId = res.getIdentifier(resKey, "string", packagename);
        if (resId != 0) {
            try {
                String result = res.getString(resId);
                return result;
            } catch (Resources.NotFoundException e) {
            }
        }

        Log.e("Utils", "getStringResource=" + resKey);
        return null;
    }

    /**
     * 获取默认字符串
     *
     * @param context
     * @param resId        res的id
     * @param defaultValue 默认值
     * @return
     */
    public static String getStringRes(Context context, int resId, String defaultValue) {
        // The default is returned when the context is null or the resource ID is not found.
        String value = defaultValue;
        if (context != null) {
            try {
                value = context.getString(resId);
            } catch (Resources.NotFoundException e) {
            }
        }

        return value;
    }

    public static String getTrackAppId() {
        if (sTrackAppid == null) {
            // A missing value leaves the field null, so the lookup is repeated on each call while
            // callers receive an empty string.
            sTrackAppid = Util.getMetaData("MeltenoTrack_App_ID");
        }
        return sTrackAppid == null ? "" : sTrackAppid;
    }
}
