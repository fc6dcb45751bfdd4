/*
 * Sets up the app's analytics, attribution, crash logging and game hooks in the main process, then
 * relays ad, purchase and game events from UnitySta and UnityGame to those services. onCreate runs
 * its steps in a fixed order. The common SDK comes first, because later steps use AppContext for
 * logging, exceptions and the enable-log and debug flags. Firebase follows, then the game context
 * and install version. The TA instance is configured and its implementation set before initAdjust
 * reads TA.getDistinctId. The two static purchase fields are the only state shared across
 * callbacks: onIapStartPurchase sets them, and the purchased and failed callbacks read them.
 */
package com.ixnotia.android.colorio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoSta;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.firebase.FirebaseImpl;
import com.melteno.analytics.firebase.FirebaseListener;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingData;
import com.melteno.analytics.thinkingdata.ThinkingDataConfig;
import com.melteno.analytics.thinkingdata.ThinkingDataImpl;
import com.melteno.analytics.thinkingdata.ThinkingDataListener;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.util.AppUtil;
import com.melteno.common.util.Util;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlereview.MeltenoReviewManager;
import com.melteno.sdk.TA;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.engin.UnityMessenger;
import com.ixnotia.android.ToolKitHelper;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the UnitySta listener in onCreate, so the ad and in-app purchase callbacks below
 * arrive here.
 */
public class GlobalApplication extends Application implements UnitySta.Listener {

    /**
     * Holds the manifest meta-data key, not the token itself. initAdjust reads the value through
     * Util.getMetaData and skips all Adjust setup when that value is empty.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";


    /**
     * Manifest meta-data keys that initDefaultTA reads to build the ThinkingDataConfig.
     */
    public static final String THINKING_DATA_APP_ID = "com.melteno.thinkingdata.appid";
    public static final String THINKING_BUNDLE_ID = "com.melteno.thinkingdata.bundleid";
    public static final String THINKING_DATA_SERVER_URL = "com.melteno.thinkingdata.url";
    public static final String THINKING_DATA_SERVER_PLATFORM =
            "com.melteno.thinkingdata.platform";

    /**
     * SKU of the purchase in flight. Only a result whose SKU equals it produces a recharge_success
     * or recharge_fail event, and that result clears it. Being static, a second start before a
     * result overwrites the first SKU.
     */
    static String sPurchasingSku;
    /**
     * Set on every purchase start and never cleared here, so it stays until the next start
     * replaces it.
     */
    static String sPurchasingTransactionId;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so the base context exists before the secondary dex
        // files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixnotia/android/colorio/GlobalApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        String processName = AppUtil.getProcessName(this);
        // Skip initialization in secondary processes
        if (!TextUtils.isEmpty(processName) && !getApplicationInfo().packageName.equals(processName)) {
            AppContext.crashlyticsLog("Application onCreate skip: %s", processName);
            return;
        }

        // Must come before everything below, which logs and reads flags through AppContext.
        initCommonSdk();
        initFirebase();

        // Review flow results are passed straight to UnityMessenger.
        MeltenoReviewManager.INSTANCE.init(UnityMessenger::onGoogleReviewShowResult);

        AppContext.crashlyticsLog("Application onCreate: %s", processName);

        // A failure here is recorded and startup continues without it.
        try {
            Utils.setContext(GlobalApplication.this);
        } catch (Throwable t) {
            AppContext.recordException(t);
        }

        UnityGame.setContext(this, UnityPlayerNativeActivity.class.getName());
        // Version code and name come from the package manager. If the package lookup fails, the
        // exception is recorded and neither value is set.
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            UnitySta.setInstallVersionCode(info.versionCode);
            UnitySta.setInstallVersionName(info.versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            AppContext.recordException(e);
        }
        // Registers this class for the ad and purchase callbacks defined below.
        UnitySta.setListener(this);
        UnitySta.onAppOpen();

        initDefaultTA();
        // Runs after initDefaultTA and before initAdjust, so the distinct id read in initAdjust
        // comes through this implementation.
        TA.setImpl(new ThinkingDataImpl());

        initAdjust();

        initGameListener();
    }

    /**
     * Builds the AppConfig with an ExceptionHandler that routes AppContext logs, exceptions and
     * custom keys to Crashlytics through UnityFirebase. Log messages also go to logcat when
     * logging is enabled. AppContext.onCreate is called last, so the handler is in place before
     * any other code logs.
     */
    private void initCommonSdk() {
        String mainActivityName = UnityPlayerNativeActivity.class.getName();
        AppConfig config = new AppConfig(this, false, false, mainActivityName);
        config.setExceptionHandler(new ExceptionHandler() {
            @Override
            public void log(String message) {
                UnityFirebase.crashlyticsLog(message);
                if (AppContext.getInstance().isEnableLog()) {
                    android.util.Log.d("crashlyticsLog", message);
                }
            }

            @Override
            public void onException(Throwable t) {
                UnityFirebase.recordException(t);
            }

            @Override
            public void setExceptionCustomKey(String key, String value) {
                com.melteno.common.Log.d("setExceptionCustomKey %s %s", key, value);
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }

            @Override
            public void setExceptionCustomKeys(Map<String, String> keys) {
                UnityFirebase.setCrashlyticsCustomKeys(keys);
            }
        });

        AppContext.getInstance().onCreate(config);
    }

    /**
     * Sets the listener and the log flag before init, so both are in place when Firebase starts.
     */
    private void initFirebase() {


        AnalyticsFirebase.getInstance().setListener(new FirebaseListener() {
            @Override
            public void onGetTokenDidComplete(String token) {
                // The messaging token is handed to Adjust as its push token and then to
                // MeltenoGameShow.
                Adjust.setPushToken(token, AppContext.getContext());
                // Catching UnsatisfiedLinkError lets the token flow continue when the native
                // library behind MeltenoGameShow cannot be linked.
                try {
                    MeltenoGameShow.pending("token", token);
                } catch (UnsatisfiedLinkError error) {
                    AppContext.recordException(error);
                }
            }

            @Override
            public JSONObject onWillTrackEvent(String name, JSONObject params) {
                // A null params object is replaced with an empty one, so the returned object is
                // never null.
                if (params == null) {
                    params = new JSONObject();
                }
                // The current UnitySta ad revenue is added only when the caller did not set
                // "revenue" itself. If put fails, the error is only logged and the event keeps its
                // other params.
                if (!params.has("revenue")) {
                    try {
                        params.put("revenue", UnitySta.getAdRevenue());
                    } catch (JSONException e) {
                        android.util.Log.e("AnalyticsFirebase", " revenue track fail: " + e);
                    }
                }
                return params;
            }

        });
        AnalyticsFirebase.getInstance().setLog(AppContext.getInstance().isEnableLog());
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());
    }

    /**
     * Without a token this returns early. Then no attribution listener, no session parameter and
     * no lifecycle callbacks are registered.
     */
    private void initAdjust() {
        AppContext.crashlyticsLog("initAdjust ...");

        String token = Util.getMetaData(Adjust_App_Token);
        if (TextUtils.isEmpty(token)) return;

        // The environment is always production. Verbose SDK logging is turned on only when the
        // app's log flag is set.
        AdjustConfig config = new AdjustConfig(this, token, AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (AppContext.getInstance().isEnableLog()) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // Each attribution change fans out to Firebase, the AB test codes, TA, Firebase user
        // properties, Unity, and possibly interstitial caching.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                AppContext.crashlyticsLog("onAttributionChanged %s", attribution.network);
                UnityFirebase.setAttribution(
                        attribution.adid,
                        attribution.network,
                        attribution.campaign,
                        attribution.adgroup,
                        attribution.creative,
                        attribution.trackerName,
                        attribution.clickLabel);

                MeltenoGameShow.pending("network", attribution.network);

                // When adgroup and creative are both empty, a release build sets (0, 0). A debug
                // build sets a random abCode of 0, 1 or 2 and a buildCode of 125. Otherwise both
                // codes are parsed from the array {adgroup, creative}. For example, an attribution
                // with empty adgroup and creative in release gives ABTest.setABCode(0, 0).
                int abCode = 0;
                int buildCode = 0;
                if (TextUtils.isEmpty(attribution.adgroup) && TextUtils.isEmpty(attribution.creative)) {
                    if (AppContext.getInstance().isDebug()) {
                        abCode = new Random().nextInt(3);
                        buildCode = 125;
                    }
                } else {
                    abCode = ABTest.parseABCode(new String[]{attribution.adgroup, attribution.creative});
                    buildCode = ABTest.parseBuildCode(new String[]{attribution.adgroup, attribution.creative});
                }
                ABTest.setABCode(abCode, buildCode);

                TA.setAttribution(TALabel.DEFAULT.toString(),
                        attribution.adid,
                        attribution.network,
                        attribution.campaign,
                        attribution.adgroup,
                        attribution.creative,
                        attribution.trackerName,
                        attribution.clickLabel);

                // All four puts and the property call share one try block. A JSONException from
                // any put skips UnityFirebase.property entirely.
                JSONObject object = new JSONObject();
                try {
                    object.put("adjust_id", attribution.adid);
                    object.put("tracker_name", attribution.trackerName);
                    object.put("network_name", attribution.network);
                    object.put("campaign_id", attribution.campaign);
                    UnityFirebase.property(object);
                } catch (JSONException e) {
                    android.util.Log.e("AnalyticsFirebase", "onAttributionChanged: " + e);
                }

                // Unity receives the whole attribution as JSON under the "attr" key.
                UnityMessenger.onDataDidChange("attr", UnityAdjust.attrToJson(attribution).toString());

                // Interstitial handling below applies only once MeltenoGameShow is initialized.
                if (!MeltenoGameShow.isInited()) return;
                // Both the local interstitial flag and the manifest boolean, which defaults to
                // false, must be true. Then non-organic users get a cached interstitial. Organic
                // users get one only in debug builds, and otherwise interstitials are disabled.
                if (com.degoo.diguogameshow.AppConfig.getIsLocalCBInterstititial() &&
                        Util.getMetaDataBoolean("com.melteno.dcb.interstitial.on", false)) {
                    if (!UnityAdjust.isOrganic(attribution)) {
                        MeltenoGameShow.cacheInterstitial();
                    } else if (AppContext.getInstance().isDebug()) {
                        MeltenoGameShow.cacheInterstitial();
                    } else {
                        MeltenoGameShow.setInterstitialEnable(false);
                    }
                }
            }
        });
        UnityAdjust.onCreate(this, config);

        // The TA distinct id is attached to every Adjust session as ta_distinct_id, but only when
        // it is non-empty.
        String taDistinctId = TA.getDistinctId();
        if (!TextUtils.isEmpty(taDistinctId)) {
            UnityAdjust.addSessionCallbackParameter("ta_distinct_id", taDistinctId);
        }

        // Resume and pause are forwarded to Adjust. Create and destroy are only logged.
        registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AppContext.crashlyticsLog("onActivityResumed %s", activity);
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppContext.crashlyticsLog("onActivityPaused %s", activity);
                Adjust.onPause();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppContext.crashlyticsLog("onActivityCreated %s", activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppContext.crashlyticsLog("onActivityDestroyed %s", activity);
            }
        });

    }

    /**
     * Combines the manifest meta-data values with UnitySta's daily open count and country code,
     * and with the TA rate from the game-show config, into one config for the DEFAULT label.
     */
    private void initDefaultTA() {
        AppContext.crashlyticsLog("initDefaultTA ...");

        ThinkingDataConfig thinkingConfig = new ThinkingDataConfig();
        thinkingConfig.setAppId(Util.getMetaData(THINKING_DATA_APP_ID))
                .setServerUrl(Util.getMetaData(THINKING_DATA_SERVER_URL))
                .setBundleId(Util.getMetaData(THINKING_BUNDLE_ID))
                .setAppOpenTime(UnitySta.getAppOpenTimesDaily())
                .setCountryCode(UnitySta.getCountryCode())
                .setRate(com.degoo.diguogameshow.AppConfig.getTARate(AppContext.getContext()));

        // Log and debug flags are set before init so they apply from the start.
        ThinkingData.sharedInstance(TALabel.DEFAULT).setLog(AppContext.getInstance().isEnableLog());
        ThinkingData.sharedInstance(TALabel.DEFAULT).setDebug(AppContext.getInstance().isDebug());
        ThinkingData.sharedInstance(TALabel.DEFAULT).init(thinkingConfig, new ThinkingDataListener() {
            @Override
            public JSONObject onWillTrackEvent(String eventName, JSONObject properties) {
                // Returns an empty object in place of null and otherwise passes properties through
                // unchanged.
                if (properties == null) {
                    properties = new JSONObject();
                }
                return properties;
            }

            @Override
            public boolean isOn() {
                // Tracking on or off is decided in order. MeltenoSta decides once the game show is
                // initialized. Otherwise the country code decides. With no country code known,
                // tracking stays on.
                if (MeltenoGameShow.isInited()) {
                    return MeltenoSta.isTAOn();
                }
                String countryCode = UnitySta.getCountryCode();
                if (!TextUtils.isEmpty(countryCode)) {
                    return com.degoo.diguogameshow.AppConfig.isTAOn(Utils.getContext(), countryCode);
                }
                return true;
            }

            @Override
            public void onLoggedIn(String account) {
                // Login and logout mirror the TA account id into Adjust's session parameters as
                // ta_account_id.
                UnityAdjust.addSessionCallbackParameter("ta_account_id", account);
            }

            @Override
            public void onLoggedOut() {
                UnityAdjust.removeSessionCallbackParameter("ta_account_id");
            }
        });

    }

    /**
     * Forwards game events and level changes to ToolKitHelper. Game-level changes also go to
     * triggerDrLevel, and account changes go to Unity.
     */
    private void initGameListener() {
        UnityGame.addListener(new UnityGame.Listener() {
            @Override
            public void onGameEvent(String eventName, String eventProperties) {
                AppContext.crashlyticsLog("onGameEvent %s", eventName);
                ToolKitHelper.onEvent(eventName);
            }

            @Override
            public void onGameLevelDidChange(int gameDifficultyLevel) {
                AppContext.crashlyticsLog("onGameLevelDidChange %d", gameDifficultyLevel);
                ToolKitHelper.onGameLevelDidChange(gameDifficultyLevel);

                // Errors from triggerDrLevel are only printed, so a JSON failure cannot break the
                // level callback.
                try {
                    triggerDrLevel(gameDifficultyLevel);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onUserLevelDidChange(int userLevel) {
                AppContext.crashlyticsLog("onUserLevelDidChange %d", userLevel);
                ToolKitHelper.onUserLevelDidChange(userLevel);
            }

            @Override
            public void onGameAccountDidChange(String accountId) {
                // Account id "abc" is sent as {"key":"account_id","data":"abc"}. A JSONException
                // is recorded and nothing is sent.
                JSONObject object = new JSONObject();
                try {
                    object.put("key", "account_id");
                    object.put("data", accountId);

                    UnityMessenger.onDataDidChange(object.toString());
                } catch (JSONException e) {
                    AppContext.recordException(e);
                }
            }
        });
    }

    @Override
    public void onAdImpression(DGAdInfo info) {
        AppContext.crashlyticsLog("onAdImpression %s %s %s", info.getAdType(), info.getPlatform(), info.getToken());
        // Every impression is logged, but only full-screen ad types are tracked to TA.
        if (info.getAdType().isFullScreenAd()) {
            ThinkingDataImpl.trackAdImpression(TALabel.DEFAULT.toString(),
                    info.getTransactionId(),
                    info.getUnitId(),
                    info.getAdType().getTypeName(),
                    info.getPlatform().getName(),
                    info.getNetworkUnitId(),
                    info.getToken(),
                    info.getCreativeId(),
                    info.getAdReviewCreativeId(),
                    info.getAdDspId(),
                    info.getAdDspName(),
                    info.getAdWaterfallTestName());

        }
    }

    @Override
    public void onAdDidClick(DGAdInfo info) {
        AppContext.crashlyticsLog("onAdDidClick %s %s %s", info.getAdType(), info.getPlatform(), info.getToken());
        // Unlike impressions, clicks are tracked to TA for every ad type.
        ToolKitHelper.onAdDidClick(info);

        ThinkingDataImpl.trackAdDidClick(TALabel.DEFAULT.toString(),
                info.getTransactionId(),
                info.getUnitId(),
                info.getAdType().getTypeName(),
                info.getPlatform().getName(),
                info.getNetworkUnitId(),
                info.getToken(),
                info.getCreativeId(),
                info.getAdReviewCreativeId(),
                info.getAdDspId(),
                info.getAdDspName(),
                info.getAdWaterfallTestName());
    }

    @Override
    public void onAdDidDismiss(DGAdInfo info) {
        AppContext.crashlyticsLog("onAdDidDismiss %s %s %s", info.getAdType(), info.getPlatform(), info.getToken());
        // Only full-screen ads clear the playing_ad_id super property on dismiss.
        if (info.getAdType().isFullScreenAd()) {
            TA.unsetSuperProperty("playing_ad_id");
        }
    }

    @Override
    public void onAdRewarded(DGAdInfo info) {
        AppContext.crashlyticsLog("onAdRewarded %s %s %s", info.getAdType(), info.getPlatform(), info.getToken());
    }

    @Override
    public void onRevenuePaid(DGAdInfo info) {
        AppContext.crashlyticsLog("onRevenuePaid %s %s", info.getAdType(), info.getPlatform());
        onAdRevenue(info);
    }

    /**
     * One paid-revenue callback is reported to Adjust through two calls, to Firebase as an ad
     * impression with eCPM and currency, and to ToolKitHelper.
     */
    private static void onAdRevenue(DGAdInfo info) {
        UnityAdjust.onEventAdRevenue(info);
        UnityAdjust.trackAdRevenue(info);
        UnityFirebase.logAdImpressionEvent(info.getEcpm(), info.getCurrency(), info.getPlatform().getName(), info.getAdType().getTypeName(), info.getNetworkUnitId(), info.getAdMedian().toString(), null);
        ToolKitHelper.onAdRevenue(info);
    }

    /**
     * Keeps the highest completed level in UserPrefs, starting at 0. The event fires only when a
     * level exceeds it. With a stored 5, level 6 tracks "6" and stores 6, while a second 6 or a 4
     * does nothing. Level 0 never fires.
     */
    private static void triggerDrLevel(int gameDifficultyLevel) throws JSONException {

        //记录channel 关卡 Tapjoy Daily Reward
        int level_complete = UserPrefs.getIntegerForKey("level_complete", 0);
        if (gameDifficultyLevel > level_complete) {
            JSONObject params = new JSONObject();
            params.put("level_complete", String.valueOf(gameDifficultyLevel));

            UnityAdjust.trackWithPartnerParameters("26vl2o", params);
            // Saved only after tracking. A JSONException from the put above skips both the
            // tracking and this save.
            UserPrefs.setIntegerForKey("level_complete", gameDifficultyLevel);
            android.util.Log.d("Tapjoy DailyReward", "token:26vl2o" + "params: " + params.toString());
        }
    }

    @Override
    public void onIapStartPurchase(String sku, IUnitySkuDetails iUnitySkuDetails) {
        AppContext.crashlyticsLog("onIapStartPurchase %s ...", sku);

        // The transaction id is a random UUID plus "-" and the SKU, for example "<uuid>-gems_100".
        // The pending state is set even when TA is off.
        sPurchasingSku = sku;
        sPurchasingTransactionId = UUID.randomUUID().toString() + "-" + sPurchasingSku;
        if (TA.isOn(TALabel.DEFAULT.toString())) {
            JSONObject properties = new JSONObject();
            // is_first_pay defaults to true until onIapPurchased sets it to false. Starting or
            // failing a purchase never changes it.
            boolean isFirstPurchase = UserPrefs.getBoolForKey("is_first_pay", true);

            try {
                properties.put("pay_reason", sPurchasingSku);
                properties.put("is_first_pay", isFirstPurchase);

                if (sPurchasingTransactionId != null)
                    properties.put("transaction_id", sPurchasingTransactionId);

                if (iUnitySkuDetails != null) {
                    long priceMicros = iUnitySkuDetails.getPriceAmountMicros();
                    // Micros become currency units. For example, 1990000 becomes 1.99. Dividing by
                    // 10^6 always terminates, so BigDecimal.divide does not throw here.
                    double amount = new BigDecimal(priceMicros).divide(new BigDecimal(1000000))
                            .doubleValue();

                    properties.put("pay_type", iUnitySkuDetails.getPriceCurrencyCode());
                    properties.put("pay_amount", amount);
                }
            } catch (JSONException ignore) {
            }

            // A JSONException is ignored, so the event is still sent with whatever fields were
            // added before it.
            TA.track(TALabel.DEFAULT.toString(), "recharge", properties);
        }
    }

    @Override
    public void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails iUnitySkuDetails) {
        // Nothing is reported, not even to Adjust, when the purchase or its details are null.
        if (purchase == null || iUnitySkuDetails == null) return;

        AppContext.crashlyticsLog("onIapPurchased %s", purchase.getSku());

        long priceMicros = iUnitySkuDetails.getPriceAmountMicros();
        double amount = new BigDecimal(priceMicros).divide(new BigDecimal(1000000)).doubleValue();

        // Adjust receives revenue for every purchase, whether or not it matches the pending SKU.
        UnityAdjust.onEventIapRevenue(amount, iUnitySkuDetails.getPriceCurrencyCode(), purchase.getOrderId());

        // The flag is read before it is cleared. The first purchase therefore reports is_first_pay
        // true, and later ones report false.
        boolean isFirstPurchase = UserPrefs.getBoolForKey("is_first_pay", true);
        if (isFirstPurchase) {
            UserPrefs.setBoolForKey("is_first_pay", false);
        }

        // A purchase whose SKU differs from the pending one, such as a restored purchase, leaves
        // the pending SKU untouched and sends no TA events.
        if (purchase.getSku().equals(sPurchasingSku)) {
            sPurchasingSku = null;
            if (TA.isOn(TALabel.DEFAULT.toString())) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("pay_reason", purchase.getSku());
                    properties.put("is_first_pay", isFirstPurchase);
                    properties.put("pay_type", iUnitySkuDetails.getPriceCurrencyCode());
                    properties.put("pay_amount", amount);

                    if (sPurchasingTransactionId != null)
                        properties.put("transaction_id", sPurchasingTransactionId);
                } catch (JSONException ignore) {
                }

                TA.track(TALabel.DEFAULT.toString(), "recharge_success", properties);

                // The purchase amount is added to the TA user profile under total_revenue.
                JSONObject profile = new JSONObject();
                try {
                    profile.put("total_revenue", amount);
                } catch (JSONException ignore) {
                }
                TA.userAdd(TALabel.DEFAULT.toString(), profile);
            }
        }
    }

    @Override
    public void onIabPurchaseFailed(String sku, IUnitySkuDetails iUnitySkuDetails, String ex) {
        AppContext.crashlyticsLog("onIabPurchaseFailed %s error=%s", sku, ex);

        // Only a failure for the pending SKU clears it and sends recharge_fail. is_first_pay is
        // read here but never changed.
        if (sku.equals(sPurchasingSku)) {
            sPurchasingSku = null;
            if (TA.isOn(TALabel.DEFAULT.toString())) {
                JSONObject properties = new JSONObject();
                boolean isFirstPurchase = UserPrefs.getBoolForKey("is_first_pay", true);
                try {
                    properties.put("pay_reason", sku);
                    properties.put("is_first_pay", isFirstPurchase);
                    if (sPurchasingTransactionId != null)
                        properties.put("transaction_id", sPurchasingTransactionId);

                    // Price fields are added only when SKU details are present. Otherwise the
                    // event carries only the reason, the first-pay flag and the transaction id.
                    if (iUnitySkuDetails != null) {
                        long priceMicros = iUnitySkuDetails.getPriceAmountMicros();
                        double amount = new BigDecimal(priceMicros).divide(new BigDecimal(1000000))
                                .doubleValue();

                        properties.put("pay_type", iUnitySkuDetails.getPriceCurrencyCode());
                        properties.put("pay_amount", amount);
                    }
                } catch (JSONException ignore) {
                }

                TA.track(TALabel.DEFAULT.toString(), "recharge_fail", properties);
            }
        }
    }
}
