/*
 * Wraps one SharedPreferences file named UserPrefs with typed getters and setters. Every call
 * fetches that file again through AppContext, so the context must be set before first use. Writes
 * use apply, which saves in the background. A Daily value keeps a companion entry, key + "__day",
 * holding the local date as yyyyMMdd, and a read returns the stored value only when that date
 * equals today's.
 */
package com.melteno.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static key/value store on the app's SharedPreferences. The "Daily" forms keep a value for the
 * current day only: on a new day they read as the default.
 */
public class UserPrefs {
    private static final String PREFS_NAME = "UserPrefs";
    private static final String DAY_SUFFIX = "__day";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        // A key stored under a different type makes SharedPreferences throw ClassCastException
        // here and in the other getters.
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static double getDoubleForKey(String key, double defaultValue) {
        SharedPreferences p = prefs();
        // SharedPreferences has no double type, so the 64 bits are kept in a long; 1.5, for
        // example, is stored as 0x3FF8000000000000 and read back exactly. contains is checked
        // first because a missing key would otherwise decode the fallback 0L as 0.0 instead of
        // returning defaultValue.
        return p.contains(key) ? Double.longBitsToDouble(p.getLong(key, 0)) : defaultValue;
    }

    public static void setDoubleForKey(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the device language; the date uses the default
        // time zone, so a new day starts at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static boolean isToday(String key) {
        // A key never written through a Daily setter has no date entry, so null never equals today
        // and reads give the default.
        return today().equals(prefs().getString(key + DAY_SUFFIX, null));
    }

    public static boolean getBoolForKeyDaily(String key, boolean defaultValue) {
        return isToday(key) ? getBoolForKey(key, defaultValue) : defaultValue;
    }

    public static void setBoolForKeyDaily(String key, boolean value) {
        // The value and its date go in one edit, so they are applied together.
        prefs().edit().putBoolean(key, value).putString(key + DAY_SUFFIX, today()).apply();
    }

    public static int getIntegerForKeyDaily(String key, int defaultValue) {
        return isToday(key) ? getIntegerForKey(key, defaultValue) : defaultValue;
    }

    public static void setIntegerForKeyDaily(String key, int value) {
        prefs().edit().putInt(key, value).putString(key + DAY_SUFFIX, today()).apply();
    }

    public static void addIntegerForKeyDaily(String key, int value) {
        // Example: yesterday's count of 7 reads as 0 today, so adding 2 stores 2 with today's
        // date; a second add of 3 then stores 5.
        setIntegerForKeyDaily(key, getIntegerForKeyDaily(key, 0) + value);
    }
}
