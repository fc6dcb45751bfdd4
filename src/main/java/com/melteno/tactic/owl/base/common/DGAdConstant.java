/*
 * Shared placement names, two millisecond durations and a payload key.
 */
package com.melteno.tactic.owl.base.common;

public class DGAdConstant {

    public final static String PLACEMENT_BANNER = "banner_0";
    public final static String PLACEMENT_INTERSTITIAL = "fullscreen_0";
    public final static String PLACEMENT_REWARDEDVIDEO = "rewardedvideo_0";

    public final static long TIME_OUT = 0;
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    public final static long DISCARD_TIME_OUT = 60 * 1000;

    public static final String BID_PAYLOAD = "bid_payload";

}
