/*
 * Tracks app installs, opens, ad impressions and ad revenue in UserPrefs, and turns counts that
 * reach set thresholds into named analytics events. onAppOpen must run first: it records the
 * first-open time and version and loads the newbieFuncs bit mask, which decides which feature
 * trackers (BuyAdCount, BuyTop, BuyMultiples) are initialized and checked. Ad and purchase
 * callbacks pass through the on* methods. These update the stored counters and revenue totals, run
 * the enabled checks and forward to the optional Listener. Each threshold event is sent by the
 * private sendEvent(String) to Firebase, Facebook and, when a manifest token exists, Adjust.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.UiUtil;
import com.melteno.common.util.Util;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.zenbevio.melteno.sta.BuyAdCount;
import com.zenbevio.melteno.sta.BuyMultiples;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multiple Statistical APi
 */

public class UnitySta {

    private static final String TAG = "UnitySta";
    private static Listener sListener;
    private static EventListener sEventListener;
    /**
     * Lifetime impression counters stored in UserPrefs. The middle counters also include
     * high-grade impressions (see addAdCount), so they mean middle or above.
     */
    public static final String kAllFsCount = "interstitial_all_count";
    public static final String kHighFsCount = "interstitial_high_count"; //  高级全屏广告
    public static final String kMiddleFsCount = "interstitial_middle_count"; //中级全屏广告

    public static final String kAllRvCount = "rewardedVideo_all_count";
    public static final String kHighRvCount = "rewardedVideo_high_count"; //高级激励广告
    public static final String kMiddleRvCount = "rewardedVideo_middle_count"; // 中级激励广告

    /**
     * UserPrefs key for the newbieFuncs bit mask, written once on first open and read back on
     * later opens.
     */
    private static final String kNewbieFunc = "NewbieFunc";
    private static final String kAppOpens = "app_opens"; // 每日启动次数
    private static final String kAppActivateTime = "device_activate_time"; // 首次安装时间
    private static final String kAppActivateVersionCode = "device_activate_version_code";	// 首次安装版本号
    private static final String kAppActivateVersionName = "device_activate_version_name";	// 首次安装版本名
    private static final String kAppLastOpenTime = "app_last_open_time";
    private static final String kAppTotalDays = "app_total_days"; // 累计天数
    private static final String ltv_banner_price = "ltv_banner_price";
    private static final String kTopDays = "top_days"; // 标记的天数
    private static final String kTopRevenues = "top_revenues";					// 分天流水 相加得到当前流水
    private static final String kCountryCode = "countryCode";

    /**
     * Builds per-day counter keys such as "day1ha" from the day index and an ad category;
     * sendEvent then adds the count, as in "day1ha3".
     */
    private static final String kAdCountingFormat = "day%d%s";

    // Ad Revenue
    private static final String kAdRevenueFormat = "ad_revenue_%d";
    /**
     * Holds the lifetime revenue total; ad_revenue_N holds the revenue earned on install day N.
     */
    private static final String kAdRevenue = "ad_revenue";
    private static final int nAdRevenueDays = 2;


    /**
     * Threshold lists for the per-day counters in onAdImpression. An event fires when a counter
     * equals a listed value, and counting stops past the last one, so each list must be ascending.
     */
    private static final int[] haArr = {1,2,3,4,5}; // high ad
    private static final int[] fhaArr = {2,3,4,5}; //facebook ad
    private static final int[] faArr = {1,2,3,4,5}; // all facebook ad
    /**
     * Cap on continuous events per install day: day 1 sends up to 10 events ("day1a1".."day1a10"),
     * day 2 up to 30.
     */
    private static final int[] cont_aArr = {10, 30}; // ad
    private static final int[] oaArr = {1}; //online ,subs ad
    /**
     * Thresholds for lifetime counters that are never reset, such as "ha" and "a"; the seventh "a"
     * impression is neither counted nor sent.
     */
    private static final int[] all_haArr = {1, 2, 3}; // high ad
    private static final int[] all_faArr = {1, 2, 3}; //facebook ad
    private static final int[] all_aArr = {1, 2, 3, 4, 5, 6}; // ad
    private static final int[] all_oaArr = {1, 2, 3}; //online ,subs ad
    /**
     * Gates onAdRevenue. While false, ad_revenue stays at 0, so checkMultiplesEvent returns
     * without doing anything.
     */
    private static boolean sAdRevenueEnabled = false;
    private static int sAdRevenueDays = 2;

    /**
     * Per-day impression events are only sent for install days 1 and 2 (1-based).
     */
    private static final int nMaxCountingDays = 2;

    /**
     * Bit flags combined into newbieFuncs; each value is a distinct power of two, so a feature is
     * on when mask & value > 0.
     */
    static enum NewbieFunc {
        None(0),
        Ad_All(1),
        Ad_NewSta(2),
        Ad_Ltv(4),
        Ad_Top(8),
        Ad_Multiples(16);

        private final long mValue;
        NewbieFunc(long l){
            mValue = l;
        }
        public long getValue(){
            return mValue;
        }
        /**
         * Returns 31 whatever constant it is called on, so code reads it as
         * NewbieFunc.None.getAllType().
         */
        public long getAllType() {
            return Ad_All.getValue() | Ad_NewSta.getValue() | Ad_Ltv.getValue() | Ad_Top.getValue() | Ad_Multiples.getValue();
        }

    }

    /**
     * Thresholds for the "na" lifetime event, sent only when the Ad_All bit is set.
     */
    private static final int[] newbie_all_aArr = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 25, 30};
    /**
     * Zero for installs whose first open stored no mask, which disables every feature check in
     * onResume and onAdImpression.
     */
    private static long newbieFuncs = 0;
    private static boolean firstOpen = false;
    private static final Random random = new Random();

    public static Listener getListener() {
        return sListener;
    }

    public static void setListener(Listener l) {
        sListener = l;
    }

    public static boolean isAdRevenueEnabled() {
        return sAdRevenueEnabled;
    }

    public static void setAdRevenueEnabled(boolean b) {
        sAdRevenueEnabled = b;
    }

    public static int getAdRevenueDays() {
        return sAdRevenueDays;
    }

    public static void setAdRevenueDays(int days) {
        sAdRevenueDays = days;
    }

    /**
     * @param json {"id":100000}
     * @return 100000;
     */
    public static int getTokenId(String json)
    {
        // Returns -1 when the JSON does not parse, has no "id", or has an "id" that getInt cannot
        // convert, because the JSONException is swallowed.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("id")) {
                return jsonObject.getInt("id");
            }
        }
        catch (JSONException e)
        {

        }
        return -1;
    }


    public static long getAppActivateTime() {
        // Stored as a double of epoch milliseconds. Before onAppOpen records it, the current time
        // is returned, so the install age reads as 0 days.
        long time = (long) UserPrefs.getDoubleForKey(kAppActivateTime, 0);
        return time <= 0 ? System.currentTimeMillis() : time;
    }


    public static int getAppActivateVersionCode(){
        return UserPrefs.getIntegerForKey(kAppActivateVersionCode, 0);
    }

    public static String getAppActivateVersionName() {
        return UserPrefs.getStringForKey(kAppActivateVersionName, "");
    }

    /**
     * Meaningful only after setInstallVersionCode. Older installs that stored no version code get
     * installVersionCode - 1 in onAppOpen, so this returns false for them.
     */
    public static boolean isFirstInstall() {
        return getAppActivateVersionCode() == installVersionCode;
    }

    /**
     * @return 安装天数
     */
    public static int getAppOpenDays() {
        long current = System.currentTimeMillis();
        long activate = getAppActivateTime();
        if (current < activate) {
            return 0;
        }
        // Counts whole 24-hour periods since activation, not calendar days: 50 hours after install
        // gives 2. A clock set before activation gives 0.
        return (int) ((current - activate) / (1000 * 3600 * 24));
    }

    /**
     * Has a side effect: every call stamps the last-open time, so an increment is only seen by the
     * first call after a day boundary. onResume and checkDayX call it several times in a row and
     * depend on that.
     */
    public static int getAppTotalDays() {
        int openDays = getAppOpenDays();

        long nActivateTime = getAppActivateTime();
        long lLastOpenTime = UserPrefs.getLongForKey(kAppLastOpenTime, System.currentTimeMillis());
        // Day index of the previous call. With no stored time it defaults to now, which matches
        // openDays, so the first call does not increment.
        int iDiffAppOpenDays = (int) ((lLastOpenTime - nActivateTime) / (1000 * 3600 * 24));

        int nResult = UserPrefs.getIntegerForKey(kAppTotalDays, 1);
        // Adds at most 1 per call however many days passed. Example: last call at 1.5 days (index
        // 1) and now at 3.2 days (index 3) moves the total from 2 to 3, not 4.
        if (iDiffAppOpenDays < openDays) {
            nResult++;
            UserPrefs.setIntegerForKey(kAppTotalDays, nResult);
        }

        UserPrefs.setLongForKey(kAppLastOpenTime, System.currentTimeMillis());

        return nResult;
    }

    public static int getAppOpenTimesDaily() {
        return UserPrefs.getIntegerForKeyDaily(kAppOpens, 0);
    }

    /**
     * Set on every onAppOpen call. On later opens it is the launch time, not the activation time.
     */
    private static long app_launch_time;

    public static long getAppLaunchTime() {
        return app_launch_time;
    }

    /**
     * Must be set before onAppOpen, which stores it as the first-install version and compares
     * against it.
     */
    private static int installVersionCode;

    public static void setInstallVersionCode(int versionCode) {
        installVersionCode = versionCode;
    }
    private static String installVersionName;
    public static void setInstallVersionName(String versionName){installVersionName = versionName;}
    /**
     * Records the app launch and initializes the enabled newbie functions.
     */
    public static void onAppOpen() {
        Log.d(TAG, "StaVersion: 2.1.0");
        // The stored activation time of 0 marks a first open. The same launch timestamp is saved
        // as the activation time so later day counts start from it.
        app_launch_time = System.currentTimeMillis();
        if (UserPrefs.getDoubleForKey(kAppActivateTime, 0) == 0) {
            // first open
            firstOpen = true;
            UserPrefs.setDoubleForKey(kAppActivateTime, app_launch_time);
            UserPrefs.setIntegerForKey(kAppActivateVersionCode, installVersionCode);
            UserPrefs.setStringForKey(kAppActivateVersionName, installVersionName);
            // New installs get every feature bit (31).
            newbieFuncs = NewbieFunc.None.getAllType();
            UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
        } else {
            firstOpen = false;
            newbieFuncs = UserPrefs.getLongForKey(kNewbieFunc, 0);
            // A stored activation time without a version code is treated as an upgrade from an
            // older version, hence the value minus one.
            if (getAppActivateVersionCode() == 0) {
                UserPrefs.setIntegerForKey(kAppActivateVersionCode, installVersionCode - 1);
            }
            // 只要发现是7 并且 当前进度=31 那么直接赋值给31
            if (newbieFuncs == 7 && NewbieFunc.None.getAllType() == 31){
                // Existing masks of 7 (Ad_All, Ad_NewSta, Ad_Ltv) are widened to the full 31 so
                // those users also get Top and Multiples tracking.
                newbieFuncs = NewbieFunc.None.getAllType();
                UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
           }
        }

        // Feature trackers are initialized before any onResume check uses them.
        if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0){
            BuyAdCount.getInstance().init();
        }

        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0 ){
            BuyTop.getInstance().init();
        }
        if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
            BuyMultiples.getInstance().init();
        }

        // Daily counter read back by getAppOpenTimesDaily.
        UserPrefs.addIntegerForKeyDaily(kAppOpens, 1);

        if (AppContext.getContext() != null){
            Context context = AppContext.getContext().getApplicationContext();
            if (context instanceof Application){
                Application app = (Application) context;
                // Counts started activities so onResume runs only when the count goes from 0 to 1,
                // which is when the app comes to the foreground. When the app context is not an
                // Application, onResume runs once directly.
                app.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        if(++numStarted == 1){
                            onResume(activity);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        numStarted--;
                    }
                });
            }else {
                onResume(context);
            }
        }
    }
    private static int numStarted = 0;

    public static void onResume(Context context) {
        // Runs the day rollover, the event switch update and the enabled feature checks each time
        // the app comes to the foreground.
        if (newbieFuncs > 0) {
            // 检测到了切屏行为
            checkDayX();
            // Install days are passed 1-based (0 elapsed days becomes day 1) next to the count of
            // distinct days the app was opened.
            checkEventSwitch(getAppOpenDays()+1, getAppTotalDays());

            if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0){
                checkNewAdEvent(getHighAdCount(), getMiddleAdCount(), getFsAdCount());
            }

            if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) >0){

                checkTopEvent(getAppTotalDays());
            }
            if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
                checkMultiplesEvent();
            }
        }

    }

    public static String getCountryCode() {
        return UserPrefs.getStringForKey(kCountryCode, "");
    }

    public static void setCountryCode(String code) {
        // Throws if code is null, because equals is called on it. The value is only written when
        // it changed.
        if (!code.equals(getCountryCode())) {
            UserPrefs.setStringForKey(kCountryCode, code);
        }

        // Once the country is known, BuyTop reloads its stored state and the Top and Multiples
        // checks re-run against current revenue.
        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            StaDefine.setCountryCodeSuccess(true);
            BuyTop.getInstance().deserialize();
            checkTopEvent(getAppTotalDays());
            checkMultiplesEvent();
        }
    }

    public static double getAdRevenue() {
        return UserPrefs.getDoubleForKey(kAdRevenue, 0);
    }

    public static double getAdRevenueOnDay(int day) {
        String key = String.format(Locale.US, kAdRevenueFormat, day);
        return UserPrefs.getDoubleForKey(key, 0);
    }

    /**
     * Sums day keys 0..day-1. Example: day 2 adds ad_revenue_0 and ad_revenue_1, and days at or
     * beyond sAdRevenueDays add 0.
     */
    public static double getAdRevenuesToDay(int day) {
        double revenue = 0;
        for (int i = 0; i<day; i++){
            revenue += getAdRevenueOnDay(i);
        }
        return revenue;
    }

    public static void onAdImpressionEvent(DGAdInfo iAdInfo) {
        // Only full-screen ads update counters; every impression still reaches the Listener.
        if (iAdInfo.getAdType().isFullScreenAd()) {
            onAdImpression(iAdInfo);
        }
        if (sListener != null) {
            sListener.onAdImpression(iAdInfo);
        }
    }

    public static void onAdRewarded(DGAdInfo iAdInfo){
        if (sListener != null) {
            sListener.onAdRewarded(iAdInfo);
        }
    }

    public static void onRevenuePaid(DGAdInfo iAdInfo) {
        // Totals are accumulated before the listener and the checks run, so checkMultiplesEvent
        // sees revenue that includes this ad.
        onAdRevenue(iAdInfo);
        if (sListener != null) {
            sListener.onRevenuePaid(iAdInfo);
        }

        checkEventSwitch(getAppOpenDays()+1, getAppTotalDays());
        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            // The revenue is credited to the current total-days count, not to the install day used
            // by onAdRevenue.
            addAdRevenues(getAppTotalDays(), iAdInfo.getRevenue());
            checkTopEvent(getAppTotalDays());
        }

        if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
            checkMultiplesEvent();
        }


    }

    public static void onAdDidClick(DGAdInfo iAdInfo) {
        if (sListener != null) {
            sListener.onAdDidClick(iAdInfo);
        }
    }

    /**
     * 广告展示结束
     * @param iAdInfo
     */
    public static void onAdDidDismiss(DGAdInfo iAdInfo) {
        if (sListener != null) {
            sListener.onAdDidDismiss(iAdInfo);
        }
    }

    public static void onIapStartPurchase(String productId, IUnitySkuDetails iUnitySkuDetails) {
        if (sListener != null) {
            sListener.onIapStartPurchase(productId, iUnitySkuDetails);
        }
    }

    public static void onIapPurchaseEvent(IUnityPurchase iUnityPurchase, IUnitySkuDetails iUnitySkuDetails) {
        if (sListener != null) {
            sListener.onIapPurchased(iUnityPurchase, iUnitySkuDetails);
        }
    }

    public static void onIabPurchaseFailed(String errorMsg, IUnitySkuDetails iUnitySkuDetails, String payload) {
        if (sListener != null) {
            sListener.onIabPurchaseFailed(errorMsg, iUnitySkuDetails, payload);
        }
    }

    private static void onAdRevenue(DGAdInfo iAdInfo) {
        // While disabled, neither the lifetime total nor the per-day keys change.
        if (!isAdRevenueEnabled()) {
            return;
        }
        double revenue = iAdInfo.getRevenue();
        final String keyAdRevenue = kAdRevenue;
        double totalAdRevenue = UserPrefs.getDoubleForKey(keyAdRevenue, 0) + revenue;
        UserPrefs.setDoubleForKey(keyAdRevenue, totalAdRevenue);

        // Per-day revenue uses the 0-based install day: with the default of 2 days, only day 0 and
        // day 1 are kept.
        int day = getAppOpenDays();
        if (day < getAdRevenueDays()) {
            String keyOnDay = String.format(Locale.US, kAdRevenueFormat, day);
            double revenueOnDay = UserPrefs.getDoubleForKey(keyOnDay, 0) + revenue;
            UserPrefs.setDoubleForKey(keyOnDay, revenueOnDay);
        }
    }

    /**
     * @param iAdInfo dg ad info
     */
    private static void onAdImpression(DGAdInfo iAdInfo) {

        // Lifetime counters: one impression can advance several categories, for example a
        // high-grade Facebook ad advances "ha", "fa" and "a".
        if (iAdInfo.getAdType() == DGAdType.Interstitial || iAdInfo.getAdType() == DGAdType.RewardedVideo) {
            if (iAdInfo.getAdGrade() == DGAdGrade.High) {
                sendEvent("ha", all_haArr);
            }
            if (iAdInfo.getPlatform() == DGAdPlatform.Facebook) {
                sendEvent("fa", all_faArr);
            }
            if (iAdInfo.isSubs()) {
                sendEvent("oa", all_oaArr);
            }

            sendEvent("a", all_aArr);

            // NewSta counting runs before checkNewAdEvent so the check sees this impression in the
            // high, middle and full-screen counts.
            if (newbieFuncs > 0) {

                if ((newbieFuncs & NewbieFunc.Ad_All.getValue()) > 0) {
                    sendEvent("na", newbie_all_aArr);
                }
                if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
                    addAdCount(iAdInfo.getAdType(), iAdInfo.getAdGrade());
                    checkEventSwitch(getAppOpenDays() + 1, getAppTotalDays());
                    checkNewAdEvent(getHighAdCount(), getMiddleAdCount(), getFsAdCount());
                }
            }
        }

        // 分天数独立埋点
        int day = getAppOpenDays() + 1;
        // Per-day categories for the first two install days, with keys such as "day2fha".
        String countingFormat = kAdCountingFormat;
        if (day <= nMaxCountingDays && (iAdInfo.getAdType() == DGAdType.Interstitial || iAdInfo.getAdType() == DGAdType.RewardedVideo)) {
            if (iAdInfo.getAdGrade() == DGAdGrade.High) {
                sendEvent(String.format(Locale.US, countingFormat, day, "ha"), haArr);
            }
            if (iAdInfo.getPlatform() == DGAdPlatform.Facebook && iAdInfo.getAdGrade() == DGAdGrade.High) {
                sendEvent(String.format(Locale.US, countingFormat, day, "fha"), fhaArr);
            }
            if (iAdInfo.getPlatform() == DGAdPlatform.Facebook) {
                sendEvent(String.format(Locale.US, countingFormat, day, "fa"), faArr);
            }
            if (iAdInfo.isSubs()) {
                sendEvent(String.format(Locale.US, countingFormat, day, "oa"), oaArr);
            }
            // Picks the cap for the day: cont_aArr[0] for day 1, cont_aArr[1] for day 2.
            if (day <= cont_aArr.length){
                sendContinuousEvent(String.format(Locale.US, countingFormat, day, "a"), cont_aArr[day-1]);
            }
        }
    }

    public static void sendEvent(String prefix, int[] eventNum){
        // The counter is keyed by the prefix itself, so the same prefix used elsewhere would share
        // the count.
        int oldCount = UserPrefs.getIntegerForKey(prefix, 0);
        int newCount = oldCount+1;
        // Past the last threshold the counter is frozen and nothing is sent, which bounds the
        // stored values.
        if (newCount > eventNum[eventNum.length-1]) {
            return;
        }
        UserPrefs.setIntegerForKey(prefix, newCount);

        // Sends only on an exact match. For {10, 30}, counts 1-9 are stored silently, count 10
        // sends "<prefix>10" and count 30 sends "<prefix>30".
        for (int i = 0; i<eventNum.length; i++) {
            if (eventNum[i] == newCount) {
                sendEvent(String.format(Locale.US, "%s%d", prefix, newCount));
                return;
            }
        }
    }

    public static void sendContinuousEvent(String prefix, final int metaNum){
        // Unlike the threshold version, every count from 1 up to metaNum sends its own event.
        int oldCount = UserPrefs.getIntegerForKey(prefix, 0);
        int newCount = oldCount+1;
        if (newCount <= metaNum) {
            UserPrefs.setIntegerForKey(prefix, newCount);
            sendEvent(String.format(Locale.US, "%s%d", prefix, newCount));
        }
    }

    /**
     * Firebase and Facebook always get the event. Adjust needs a token from the manifest meta-data
     * "com.melteno.adjust.event.<eventId>". The EventListener is notified only when that token
     * exists.
     */
    private static void sendEvent(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {

            //Send to firebase
            UnityFirebase.logEvent(eventId, null);

            // Send to facebook
            UnityFB.logEvent(eventId, null);

            // Send to adJust
            String keyAdjust = String.format(Locale.US, "com.melteno.adjust.event.%s", eventId);
            String tokenAdjust = Util.getMetaData(keyAdjust);
            if (!TextUtils.isEmpty(tokenAdjust)) {
                UnityAdjust.adjustTrackEvent(tokenAdjust);

                if (getEventListener() != null){
                    getEventListener().onEventDidSend(eventId);
                }
                if (AppContext.getInstance().getAppConfig().isDebug()) {
                    Log.d(TAG, String.format(Locale.US, "send %s with token %s", eventId, tokenAdjust));
                }
            } else {
                if (AppContext.getInstance().getAppConfig().isDebug()) {
                    Log.e(TAG, String.format(Locale.US, "send %s without token %s", eventId, keyAdjust));
                    UiUtil.toast("未配置:" + keyAdjust);
                }
            }
        }
    }

    /**
     * Sum of the lifetime interstitial and rewarded-video counters kept by addAdCount.
     */
    public static int getAllAdCount(){
        return UserPrefs.getIntegerForKey(kAllFsCount, 0)
                + UserPrefs.getIntegerForKey(kAllRvCount, 0);
    }

    public static int getHighAdCount(){
        return UserPrefs.getIntegerForKey(kHighFsCount, 0)
                + UserPrefs.getIntegerForKey(kHighRvCount, 0);
    }

    /**
     * Includes high-grade impressions, because addAdCount adds them to the middle counters as
     * well.
     */
    public static int getMiddleAdCount(){
        return UserPrefs.getIntegerForKey(kMiddleFsCount, 0)
                + UserPrefs.getIntegerForKey(kMiddleRvCount, 0);
    }
    
    public static int getFsAdCount() {
        return UserPrefs.getIntegerForKey(kAllFsCount, 0);
    }
    
    /**
     * @param type 广告类型 插屏 ，激励 ，混合 ，banner
     * @param grade 广告等级 高 中 低
     */
    private static void addAdCount(DGAdType type, DGAdGrade grade){

        // When logging is enabled, the grade passed in is replaced by a random one: rewarded video
        // splits about 50/50 between High and Middle, and other full-screen ads split about a
        // third each among High, Middle and Low.
        if (AppContext.getInstance().isEnableLog()){
            int randomValue = random.nextInt(100);

            if (type == DGAdType.RewardedVideo){
                if (randomValue < 50){
                    grade = DGAdGrade.High;
                }else {
                    grade = DGAdGrade.Middle;
                }
            }else if (type != null && type.isFullScreenAd()){
                if (randomValue <= 33){
                    grade = DGAdGrade.High;
                }
                else if (randomValue <= 66){
                    grade = DGAdGrade.Middle;
                }
                else if (randomValue <= 99){
                    grade = DGAdGrade.Low;
                }
            }

            if (grade == DGAdGrade.High){
                Log.w("NewAdEvent", "广告类型：" + type + " High");
            }
            if (grade == DGAdGrade.Middle){
                Log.w("NewAdEvent", "广告类型：" + type +" Middle");
            }
            if (grade ==DGAdGrade.Low){
                Log.w("NewAdEvent", "广告类型：" + type +" Low");
            }
        }
        String oldValue;
        int fs_num;
        if (type == DGAdType.Interstitial){
            // 累计全屏广告
            oldValue = kAllFsCount;
            // Every interstitial adds 1 to the all count, whatever its grade.
            fs_num = UserPrefs.getIntegerForKey(oldValue, 0); //天数累计的 全屏广告播放次数
            fs_num++;
            UserPrefs.setIntegerForKey(oldValue, fs_num); // 天数累计的全屏广告播放次数+1
            // High adds to both the high and middle counters, and Middle adds only to middle. One
            // high interstitial therefore leaves all=1, high=1, middle=1. Low only adds to the all
            // count.
            if (grade == DGAdGrade.High) {
                // 全屏
                oldValue = kHighFsCount; // 天数累计的high广告播放
                fs_num = UserPrefs.getIntegerForKey(oldValue, 0); // 全屏 high ad播放次数累计
                fs_num++;
                UserPrefs.setIntegerForKey(oldValue, fs_num); //全屏 -> high ad播放次数累计

                // 中级以上全屏广告 也是 high全屏
                oldValue = kMiddleFsCount;
                fs_num = UserPrefs.getIntegerForKey(oldValue, 0);
                fs_num++;
                UserPrefs.setIntegerForKey(oldValue, fs_num); // 中级全屏广告播放次数累计，也就是中级以上
            } else if (grade == DGAdGrade.Middle){
                // 中级以上全屏广告 也是 中级以上全屏
                oldValue = kMiddleFsCount;
                fs_num = UserPrefs.getIntegerForKey(oldValue, 0);
                fs_num++;
                UserPrefs.setIntegerForKey(oldValue, fs_num); // 中级全屏广告播放次数累计++，上面还有一个累计
            }
        }else if (type == DGAdType.RewardedVideo){
            // Mirrors the interstitial logic for rewarded video. Other ad types change no counter.
            oldValue = kAllRvCount;
            int low_num = UserPrefs.getIntegerForKey(oldValue, 0);
            low_num++;
            UserPrefs.setIntegerForKey(oldValue, low_num);
            if (grade == DGAdGrade.High) {
                oldValue = kHighRvCount;
                int rvHighNum = UserPrefs.getIntegerForKey(oldValue, 0);
                rvHighNum++;
                UserPrefs.setIntegerForKey(oldValue, rvHighNum); // High激励数 +1
                oldValue = kMiddleRvCount;
                rvHighNum = UserPrefs.getIntegerForKey(oldValue, 0); // 中等激励数
                rvHighNum++; // high 激励数累计进 中等业绩
                UserPrefs.setIntegerForKey(oldValue, rvHighNum);
            } else if (grade == DGAdGrade.Middle){
                oldValue = kMiddleRvCount;
                int rvHighNum = UserPrefs.getIntegerForKey(oldValue, 0);
                rvHighNum++;
                UserPrefs.setIntegerForKey(oldValue, rvHighNum);
            }
        }
    }

    public static void addAdRevenues(int day, double revenue){
        // Only days up to the last entry of BuyTop.staTop log "dayN_revenue" with this ad's
        // revenue and add it to the running Top total.
        if (day<= BuyTop.staTop[BuyTop.staTop.length-1]) {// 限定天数内才触发 超过天数不执行
            UnityFirebase.logRevenueEvent(String.format(Locale.US, "day%d_revenue", day), revenue, "USD");

            // Runs before this revenue is added, so a day rollover logs the total earned before
            // this ad.
            checkDayX(); // 触发天数
            double totalRev = UserPrefs.getDoubleForKey(kTopRevenues, 0);
            totalRev += revenue;
            UserPrefs.setDoubleForKey(kTopRevenues, totalRev);
        }

        // "week1_revenue" is logged for each ad while StaDefine reports event A on, separately
        // from the day limit above.
        if (StaDefine.isEventAOn()) {
            UnityFirebase.logRevenueEvent("week1_revenue", revenue, "USD");
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("TopRevenueEvent", "ad revenue: " + revenue);
            }
        }

    }

    public static void checkEventSwitch(int installDays, int totalDays){
        if (AppContext.getInstance().isEnableLog()){
            Log.w("NewAdEvent", "安装天数: " + installDays + " 累计天数：" + totalDays);
        }

        // StaDefine decides from both day counts which event groups are active; callers pass
        // install days already made 1-based.
        StaDefine.updateEventSwitch(installDays, totalDays);

    }
    
    public static void checkDayX(){
        // kTopDays holds the total-days value of the last rollover, and kTopRevenues holds the
        // running revenue.
        int dayOld = UserPrefs.getIntegerForKey(kTopDays, 0);
        double revenue = UserPrefs.getDoubleForKey(kTopRevenues, 0);
        // Returns while the day is unchanged or no revenue was recorded, so the stored day only
        // moves once revenue exists.
        if (dayOld == getAppTotalDays() || revenue <= 0) {//天数未增加 或者 流水为0 的情况直接返回不处理
            return;
        }

        // 天数变了 而且revenue > 0
        int day = getAppTotalDays(); //交给 top的检查
        // On a new day within the Top range, the cumulative revenue so far is logged under that
        // day's name.
        if (day <= BuyTop.staTop[BuyTop.staTop.length-1] && (newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("TopRevenueEvent", String.format(Locale.US, "day%d revenues: %f", day, revenue));
            }
            UnityFirebase.logRevenueEvent(String.format(Locale.US, "day%d_revenue", day), revenue, "USD");
        }
        // Saved even when the Top bit is off or the day is out of range, so the same rollover is
        // not handled twice.
        UserPrefs.setIntegerForKey(kTopDays, day);
    }

    
    public static void checkNewAdEvent(int highAdNum, int middleAdNum, int fsNum){
        if (AppContext.getInstance().isEnableLog()){
            Log.w("NewAdEvent", "高级广告：" + highAdNum + " 中级广告：" + middleAdNum + " 插屏广告/混合广告：" + fsNum);
        }

        // The event check runs before updateNewAdEventData, so it sees the data stored before this
        // call.
        BuyAdCount.getInstance().checkEvent(highAdNum, middleAdNum, fsNum);
        BuyAdCount.getInstance().updateNewAdEventData();
    }

    
    public static void checkTopEvent(int day){
        double totalRev = UserPrefs.getDoubleForKey(kTopRevenues, 0);
        // Skipped until some Top revenue has been added by addAdRevenues.
        if (totalRev != 0){
            BuyTop.getInstance().checkEvent(day, totalRev);
            BuyTop.getInstance().updateTopList();
        }
    }

    public static void checkMultiplesEvent(){
        double totalRev = getAdRevenue();
        // Zero or negative totals, including every case where ad revenue tracking is disabled,
        // skip the check.
        if (totalRev <= 0) {
            return;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.d("BuyMultiples","totalRevenues: "+ totalRev);
        }

        BuyMultiples.getInstance().checkEvent(totalRev);
        BuyMultiples.getInstance().updateMultiplesList();
    }

    // 是否首次打开
    public static boolean isFirstOpen(){
        return firstOpen;
    }
    

    /**
     * Notified from sendEvent only after an Adjust token is found and the event is tracked.
     */
    public interface EventListener {

        /**
         * @param eventId The event's id
         */
        void onEventDidSend(String eventId);

        void onEventSendDidFail(String eventId, String errorMsg);
    }

    /**
     * Receives every ad and purchase callback unchanged; all methods are called only when a
     * listener is set.
     */
    public interface Listener {

        void onAdImpression(DGAdInfo iAdInfo);

        void onRevenuePaid(DGAdInfo iAdInfo);

        void onAdRewarded(DGAdInfo iAdInfo);

        void onAdDidClick(DGAdInfo iAdInfo);

        void onAdDidDismiss(DGAdInfo iAdInfo);

        void onIapStartPurchase(String productId, IUnitySkuDetails iUnitySkuDetails);

        void onIapPurchased(IUnityPurchase iUnityPurchase, IUnitySkuDetails iUnitySkuDetails);

        void onIabPurchaseFailed(String errorMsg, IUnitySkuDetails iUnitySkuDetails, String payload);
    }

    public static void setEventListener(EventListener eventListener) {
        sEventListener = eventListener;
    }

    public static EventListener getEventListener() {
        return sEventListener;
    }
}
