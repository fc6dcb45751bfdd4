/*
 * Tracks which A/B variant this install belongs to. It parses a variant code and a build number
 * out of a list of strings and stores them under fixed preference keys, with every access guarded
 * by one shared lock. Group and per-key values are read from RemoteConfig under keys prefixed with
 * the app id. setABCode records only the first assignment, while updateCode overwrites it and
 * passes the code to UnityAdjust.onEventABTest. ackGroup logs the current group and sets the flag
 * that hasAckGroup reads.
 */
package com.zenbevio.melteno;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.UiUtil;

public class ABTest {
    private static final String abtest_a = "abtest_a";
    private static final String abtest_b = "abtest_b";

    public static final String kRemoteABCode = "ab_code";

    /**
     * Stored as "ABTest_ab_code"; isUndefined checks only whether this key exists, not its value.
     */
    private static final String prefsABCode = "ABTest_" + kRemoteABCode;
    private static final String prefsABVersionCode = "ABTest_ab_build";

    public static final String ACK_GROUP = "ack_group";
    /**
     * ab_code=0 不使用AB版本
     * ab_code=1 使用A版本
     * ab_code=2 使用B版本
     **/
    public static int parseABCode(String[] urls) {
        // Strings are scanned in order, case-insensitively, and the first one holding either
        // marker decides the code; within one string abtest_a is tested first, and null or empty
        // entries are skipped.
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (TextUtils.isEmpty(url)) continue;
            url = url.toLowerCase();
            if (url.contains(abtest_a)) {
                return 1;
            } else if (url.contains(abtest_b)) {
                return 2;
            }
        }
        return 0;
    }

    public static int parseBuildCode(String[] urls) {
        int build = 0;
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (TextUtils.isEmpty(url)) continue;
            url = url.toLowerCase();

            // Finds the marker, then reads the run of digits right after it; both markers are 8
            // characters long, so adding abtest_a's length works for either one.
            int n = url.indexOf(abtest_a);
            if (n < 0) {
                n = url.indexOf(abtest_b);
            }
            if (n >= 0) {
                n += abtest_a.length();
            }

            if (n < 0) continue;


            // Example: "promo_abtest_b15x" puts n on the '1', reads 1 and then 5 to give 15, and
            // stops at 'x'.
            while (n < url.length()) {
                final char c = url.charAt(n);
                if (!Character.isDigit(c)) break;

                build = build * 10 + Character.digit(c, 10);
                n++;
            }

            // Returns after the first string that holds a marker, even when no digits follow
            // (giving 0), without looking at later strings.
            return build;
        }

        return build;
    }

    /**
     * Shared by every preference read and write in this class, so the check-then-write steps in
     * updateCode and setABCode cannot interleave.
     */
    public static final Object sLock = new Object();



    public static boolean isUndefined() {
        synchronized (sLock){
            return !UserPrefs.contains(prefsABCode);
        }
   }

    public static int getCode() {
        synchronized (sLock) {
            return UserPrefs.getIntegerForKey(prefsABCode, 0);
        }
    }

    public static int getVersionCode() {
        synchronized (sLock) {
            return UserPrefs.getIntegerForKey(prefsABVersionCode, 0);
        }
    }

    /**
     * The remote long is narrowed to int; it is 0 when no RemoteConfig backend is set.
     */
    public static int getRemoteCode() {
        return (int) RemoteConfig.getLong(kRemoteABCode);
    }

    public static void updateCode(int abCode, int build) {
        synchronized (sLock) {
            // Each value is written only when it is missing or different, but the event call below
            // runs on every update.
            if (!UserPrefs.contains(prefsABCode) || UserPrefs.getIntegerForKey(prefsABCode, 0) != abCode) {
                UserPrefs.setIntegerForKey(prefsABCode, abCode);
            }

            if (!UserPrefs.contains(prefsABVersionCode) || UserPrefs.getIntegerForKey(prefsABVersionCode, 0) != build) {
                UserPrefs.setIntegerForKey(prefsABVersionCode, build);
            }

            UnityAdjust.onEventABTest(abCode);

            if (AppContext.getInstance().isDebug())
                UiUtil.toast("更新 ab_code=" + abCode + ";ab_build=" + build);
        }
    }

    public static void setABCode(int abCode, int build) {
        synchronized (sLock) {
            // The first call wins: once a code is stored, later calls change nothing, including
            // the build number.
            if (!UserPrefs.contains(prefsABCode)) {
                UserPrefs.setIntegerForKey(prefsABCode, abCode);
                UserPrefs.setIntegerForKey(prefsABVersionCode, build);

                if (AppContext.getInstance().isDebug())
                    UiUtil.toast("初始化 ab_code=" + abCode + ";ab_build=" + build);
            }
        }
    }

    public static void onAppOpen() {
        return;
    }

    public static String getGroup() {
        // The key is the remote app id followed by "_group".
        final String group = RemoteConfig.getString(RemoteConfig.getAppId() + "_group");
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseABTest", "group: " + group);
        }
        return group;
    }

    public static String getValue(String key) {
        final String value = RemoteConfig.getString(RemoteConfig.getAppId() + "_" + key);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseABTest", key + ": " + value);
        }

        return value;
    }

    public static void ackGroup() {

        // The runnable is handed to AppContext.run, and the group is read when it runs.
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                String group = getGroup();
                Bundle bundle = new Bundle();
                bundle.putString("value", group);

                UnityFirebase.logEvent(ACK_GROUP, bundle);
                UnityFirebase.setUserProperty(ACK_GROUP, group);

                // This flag, read by hasAckGroup, is set only after the event and user property
                // are sent.
                UserPrefs.setBoolForKey(ACK_GROUP, true);

                if (AppContext.getInstance().isEnableLog()) {
                    Log.w("FirebaseABTest", "ackGroup" + bundle);
                }
            }
        });
    }

    public static boolean hasAckGroup() {
        return UserPrefs.getBoolForKey(ACK_GROUP, false);
    }

}
