/*
 * Holds the shared on/off switches for the revenue event families, plus the two readiness flags
 * that gate loading of rank thresholds. updateEventSwitch turns each family on only while a day
 * count is within its duration. BuyMultiples and BuyTop check isEventAOn before sending anything.
 * The country-code flag lives only in memory, while the fetch flag is stored in UserPrefs so it
 * survives restarts.
 */
package com.zenbevio.melteno.sta;

import com.melteno.common.UserPrefs;

public class StaDefine {

    public static final String STA_VERSION = "2.1.0";

    public enum EventType {
        A,
        B,
        C,
        X,
        Y
    }

    public enum AdType {
        HAD,
        AFAD,
        HAFAD,
        NAD
    }

    // 各类事件的有效天数
    // EVENT_*_DURATION >= 1
    public static final int EVENT_A_DURATION = 7;
    public static final int EVENT_B_DURATION = 14;
    public static final int EVENT_C_DURATION = 7;

    public static final int EVENT_X_DURATION = 1;
    public static final int EVENT_Y_DURATION = 2;

    private static boolean eventAOn = true;
    private static boolean eventBOn = true;
    private static boolean eventCOn = true;
    private static boolean eventXOn = true;
    private static boolean eventYOn = true;

    private static boolean countryCodeSuccess = false;

    /**
     * Switches A and B follow todayNumber, and the rest follow yesterdayNumber. For example,
     * todayNumber 8 turns A off but keeps B on, since 8 > 7 and 8 <= 14. Every switch starts on
     * until this method is first called.
     */
    public static void updateEventSwitch(int todayNumber, int yesterdayNumber) {
        StaDefine.eventAOn = todayNumber <= EVENT_A_DURATION;
        StaDefine.eventBOn = todayNumber <= EVENT_B_DURATION;
        StaDefine.eventCOn = yesterdayNumber <= EVENT_C_DURATION;
        StaDefine.eventXOn = yesterdayNumber <= EVENT_X_DURATION;
        StaDefine.eventYOn = yesterdayNumber <= EVENT_Y_DURATION;
    }

    public static boolean isEventAOn() {
        return eventAOn;
    }

    public static boolean isEventBOn() {
        return eventBOn;
    }

    public static boolean isEventCOn() {
        return eventCOn;
    }

    public static boolean isEventXOn() {
        return eventXOn;
    }

    public static boolean isEventYOn() {
        return eventYOn;
    }

    public static void setCountryCodeSuccess(boolean countryCodeSuccess) {
        StaDefine.countryCodeSuccess = countryCodeSuccess;
    }

    public static boolean isCountryCodeSuccess() {
        return countryCodeSuccess;
    }

    public static void setS3RequestSuccess(boolean s3RequestSuccess) {

        // Only true is stored, so once set the flag cannot be cleared through this method.
        if (s3RequestSuccess) {
            UserPrefs.setBoolForKey("s3TopListSuccess", s3RequestSuccess);
        }
    }

    public static boolean isS3RequestSuccess() {
        return UserPrefs.getBoolForKey("s3TopListSuccess", false);
    }
}
