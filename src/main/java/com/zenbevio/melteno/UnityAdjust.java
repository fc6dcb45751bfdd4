/*
 * Wraps the Adjust SDK for the game. onCreate reads event tokens and revenue settings from
 * manifest meta-data into static fields, starts the SDK, and hooks activity resumes so a
 * daily-open event can be tracked. Ad revenue, in-app revenue, A/B-test groups, plain events,
 * callback events and partner-parameter events are turned into AdjustEvent objects, many of them
 * built inside Runnables passed to AppContext.run or Utils.run. onCreate must run first, because
 * the token fields, _autoLogRevenueEnabled and _currency keep their defaults until it does. The
 * class also fills click and impression tracking URL templates with device ad ids, reads
 * attribution back as strings or JSON, and sends Google DMA consent once.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.FGHelper;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.UiUtil;
import com.melteno.common.util.Util;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdjust {
    /**
     * Revenue event tokens read from meta-data in onCreate. A null or empty token means the
     * matching revenue event is skipped; the ad and IAP tokens also show a debug toast when this
     * happens.
     */
    private static String adjust_revenue_ad_token;
    private static String adjust_revenue_iap_token;
    private static String adjust_revenue_ad_unity_token;

    /**
     * UserPrefs key holding a banner eCPM that waits to be paired with the next one; the value 0
     * means nothing is pending.
     */
    private static String banner_price_key = "unityAdjust_banner_price";

    /**
     * Set in onCreate from meta-data, defaulting to true. When it is on, plain, callback and
     * partner events carry UnitySta.getAdRevenue() as their revenue in _currency.
     */
    private static boolean _autoLogRevenueEnabled;

    /**
     * Currency attached to auto-logged revenue. onCreate replaces it only when auto logging is on
     * and the currency meta-data is non-empty.
     */
    private static String _currency = "USD";

    /**
     * Manifest meta-data keys. Every key under the event prefix holds an Adjust event token, and
     * in debug builds onCreate reverses these into eventTokenMap.
     */
    private static final String k_autoLogRevenueEnabled = "com.melteno.adjust.AutoLogRevenueEnabled";
    private static final String k_currency = "com.melteno.adjust.currency";
    private static final String k_event_revenue_ad = "com.melteno.adjust.event.revenue_ad";
    private static final String k_event_revenue_ad_unity = "com.melteno.adjust.event.revenue_ad_unity";
    private static final String k_event_revenue_iap = "com.melteno.adjust.event.revenue_iap";
    private static final String k_event_daily_open = "com.melteno.adjust.event.daily_open"; // 每天上报一次
    private static final String k_event_abtest_o = "com.melteno.adjust.event.abtest_o";
    private static final String k_event_abtest_a = "com.melteno.adjust.event.abtest_a";
    private static final String k_event_abtest_b = "com.melteno.adjust.event.abtest_b";

    public static void onCreate(Context context, AdjustConfig config) {
        // Debug-only setup: builds a token-to-name map for readable logs, then turns on verbose
        // logging and success and failure listeners.
        if (AppContext.getInstance().getAppConfig().isDebug()) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        // Only non-null values under the event prefix are kept, and the key suffix
                        // becomes the name. For example, key com.melteno.adjust.event.daily_open
                        // gives the name daily_open, stored against its token so the listeners can
                        // name the event.
                        if (key.startsWith("com.melteno.adjust.event.") && bundle.get(key) != null) {
                            String name = key.substring("com.melteno.adjust.event.".length());
                            String token = bundle.get(key).toString();
                            // The map is keyed by token, so when two names share a token, the one
                            // the bundle yields last wins.
                            eventTokenMap.put(token, name);
                            Log.d("AdjustEventConfiguration", name);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AdjustEventConfiguration", "Error reading meta-data", e);
            }

            config.setLogLevel(LogLevel.VERBOSE);
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    String name = eventTokenMap.get(eventSuccessResponseData.eventToken);
                    Log.d("UnityAdjust", String.format("adjust事件 %s 发送成功 %s", name, eventSuccessResponseData.eventToken));
                }
            });
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    // A failure without a JSON body is ignored entirely, with no log and no toast.
                    if (eventFailureResponseData.jsonResponse != null) {
                        String name = eventTokenMap.get(eventFailureResponseData.eventToken);
                        Log.e("UnityAdjust", String.format("adjust事件 %s %s 发送失败 %s", name, eventFailureResponseData.eventToken, eventFailureResponseData.jsonResponse.optString("error")));
                        String msg = eventFailureResponseData.jsonResponse.optString("error", "");
                        // Long server errors that mention an invalid token are cut down to that
                        // phrase so the toast stays readable.
                        if (msg.contains("Invalid event token")) {
                            msg = "Invalid event token";
                        }
                        String tip = String.format("adjust事件 %s %s 发送失败 %s", name, eventFailureResponseData.eventToken, msg);
                        // The listener captures the context passed to onCreate and uses it for
                        // this toast.
                        Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The revenue tokens are read only after the SDK starts. Any revenue call made before
        // onCreate reaches this point sees null tokens and is skipped.
        Adjust.onCreate(config);

        adjust_revenue_ad_token = Util.getMetaData(k_event_revenue_ad);
        adjust_revenue_iap_token = Util.getMetaData(k_event_revenue_iap);
        adjust_revenue_ad_unity_token = Util.getMetaData(k_event_revenue_ad_unity);

        // Defaults to true, so auto revenue logging stays on unless the meta-data turns it off.
        // UnitySta ad revenue collection is switched on only in this branch; it is never switched
        // off when the flag is false.
        _autoLogRevenueEnabled = Util.getMetaDataBoolean(k_autoLogRevenueEnabled, true);
        if (_autoLogRevenueEnabled) {
            UnitySta.setAdRevenueEnabled(true);
            String currency = Util.getMetaData(k_currency);
            if (!TextUtils.isEmpty(currency)) {
                _currency = currency;
            }
        }

        // With an Application context, every later activity resume runs onResume, so the daily
        // check repeats; resumes that already happened are not replayed. Any other context gets
        // one immediate check.
        if (context instanceof Application) {
            Application app = (Application) context;
            app.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    UnityAdjust.onResume(activity);
                }
            });
        } else {
            onResume(context);
        }
    }

    public static void onResume(Context context) {
        // The event goes out only while the flag returned by getBoolForKeyDaily is false. The flag
        // is set only after trackEvent, so a missing token leaves it unset, and the check runs
        // again on each resume.
        boolean sent = UserPrefs.getBoolForKeyDaily(k_event_daily_open, false);
        if (!sent) {
            String token = Util.getMetaData(k_event_daily_open);
            if (!TextUtils.isEmpty(token)) {
                AdjustEvent event = new AdjustEvent(token);
                Adjust.trackEvent(event);
                UserPrefs.setBoolForKeyDaily(k_event_daily_open, true);
            } else {
                if (AppContext.getInstance().getAppConfig().isDebug()) {
                    UiUtil.toast("未配置:" + k_event_daily_open);
                }
            }
        }
    }

    /**
     * Banner ads are paired up (see _onBannerAdRevenue), and every other ad type is reported at
     * once. This path uses eCPM, not the per-ad revenue that trackAdRevenue uses.
     */
    public static void onEventAdRevenue(DGAdInfo ad) {
        if (ad.getAdType() == DGAdType.Banner) {
            _onBannerAdRevenue(ad.getEcpm(), ad.getCurrency());
        } else {
            _onEventAdRevenue(ad.getEcpm(), ad.getCurrency());
        }
    }

    /**
     * Reports two amounts derived from one value: half goes to the ad revenue token and one
     * thousandth to the unity token. An eCPM of 4.0 USD sends 2.0 and 0.004. Each token is checked
     * separately, so either event can be sent without the other.
     */
    private static void _onEventAdRevenue(double total, String currency) {
        if (!TextUtils.isEmpty(adjust_revenue_ad_token)) {
            double revenue = total * 0.5;
            adjustTrackEventRevenue(adjust_revenue_ad_token, revenue, currency, null);
        } else {
            if (AppContext.getInstance().getAppConfig().isDebug()) {
                UiUtil.toast("未配置:" + k_event_revenue_ad);
            }
        }

        if (!TextUtils.isEmpty(adjust_revenue_ad_unity_token)) {
            adjustTrackEventRevenue(adjust_revenue_ad_unity_token, total * 0.001, currency, null);
        }
    }

    /**
     * Accumulates banner revenue in pairs through UserPrefs. The first call stores the value; the
     * second reports the sum and resets the slot to 0. For example, 1.2 then 0.8 sends a total of
     * 2.0, which gives 1.0 and 0.002. A first value of exactly 0 looks like an empty slot, so the
     * next call is stored instead of paired.
     */
    private static void _onBannerAdRevenue(double revenue, String currency) {
        double cached = UserPrefs.getDoubleForKey(banner_price_key, 0);
        if (cached == 0) {
            // 缓存
            UserPrefs.setDoubleForKey(banner_price_key, revenue);

        } else {
            // 只计算最近两次的收益
            double total = cached + revenue;
            _onEventAdRevenue(total, currency);

            // 清空
            UserPrefs.setDoubleForKey(banner_price_key, 0);
        }
    }

    /**
     * orderId is passed on to Adjust only when it is non-empty, inside adjustTrackEventRevenue.
     */
    public static void onEventIapRevenue(double revenue, String currency, String orderId) {
        if (!TextUtils.isEmpty(adjust_revenue_iap_token)) {
            adjustTrackEventRevenue(adjust_revenue_iap_token, revenue, currency, orderId);
        } else {
            if (AppContext.getInstance().getAppConfig().isDebug()) {
                UiUtil.toast("未配置:" + k_event_revenue_iap);
            }
        }
    }

    /**
     * Maps type 0, 1 and 2 to the o, a and b token keys. The last token sent is kept under
     * abtest_token, so repeating the same group sends nothing, while switching groups sends the
     * new token and replaces the stored one. Out-of-range types and unset tokens only toast in
     * debug builds.
     */
    public static void onEventABTest(final int type) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                String[] keys = {k_event_abtest_o, k_event_abtest_a, k_event_abtest_b};

                // Guards the array index: type 3 or -1 gives an empty token without reading keys.
                boolean validType = type >= 0 && type < keys.length;
                String eventToken = validType ? Util.getMetaData(keys[type]) : "";
                if (!TextUtils.isEmpty(eventToken)) {
                    String cached = UserPrefs.getStringForKey("abtest_token", "");
                    if (!eventToken.equals(cached)) {
                        Adjust.trackEvent(new AdjustEvent(eventToken));
                        UserPrefs.setStringForKey("abtest_token", eventToken);
                    } else {
                        if (AppContext.getInstance().getAppConfig().isDebug()) {
                            UiUtil.toast("事件已发送过:" + keys[type]);
                        }
                    }
                } else {
                    if (AppContext.getInstance().getAppConfig().isDebug()) {
                        UiUtil.toast("未配置:" + (validType ? keys[type] : String.valueOf(type)));
                    }
                }
            }
        });
    }

    /**
     * Copies only non-empty attribution fields, so missing fields become absent keys rather than
     * empty strings. A null input returns null, which adjustGetAttribution turns into {}.
     */
    public static JSONObject attrToJson(AdjustAttribution attr) {
        if (attr == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(attr.trackerToken)) json.put("tracker_token", attr.trackerToken);
            if (!TextUtils.isEmpty(attr.trackerName)) json.put("tracker_name", attr.trackerName);
            if (!TextUtils.isEmpty(attr.network)) json.put("network", attr.network);
            if (!TextUtils.isEmpty(attr.campaign)) json.put("campaign", attr.campaign);
            if (!TextUtils.isEmpty(attr.adgroup)) json.put("adgroup", attr.adgroup);
            if (!TextUtils.isEmpty(attr.creative)) json.put("creative", attr.creative);
            if (!TextUtils.isEmpty(attr.clickLabel)) json.put("click_label", attr.clickLabel);
            if (!TextUtils.isEmpty(attr.adid)) json.put("adid", attr.adid);
        } catch (JSONException ignore) {

        }
        return json;
    }

    /**
     * Never returns null: an unavailable adid becomes the empty string.
     */
    public static String adjustGetAdid() {
        String val = Adjust.getAdid();
        if (val != null) {
            return val;
        } else {
            return "";
        }
    }

    /**
     * Returns the empty string when there is no attribution yet or it has no network.
     */
    public static String adjustGetAttrNetwork() {
        AdjustAttribution attr = Adjust.getAttribution();
        if (attr != null && attr.network != null) {
            return attr.network;
        } else {
            return "";
        }
    }

    /**
     * Gives {} both when no attribution exists and when every attribution field is empty.
     */
    public static String adjustGetAttribution() {
        JSONObject jsonObject = attrToJson(Adjust.getAttribution());
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return "{}";
        }
    }

    public static boolean isOrganic() {
        return isOrganic(Adjust.getAttribution());
    }

    /**
     * Checks run in this order. The Non-Organic test switch forces false. No attribution counts as
     * organic. An empty, Organic or Untrusted Devices network, compared case-insensitively, counts
     * as organic. Otherwise the install is organic only if campaign and adgroup are both empty, so
     * a network with a campaign set and an empty adgroup is non-organic.
     */
    public static boolean isOrganic(AdjustAttribution attr) {
        if (DDJni.isTestOn("Non-Organic")) {
            return false;
        }
        if (attr == null) {
            return true;
        }
        if (TextUtils.isEmpty(attr.network)
                || "Organic".equalsIgnoreCase(attr.network)
                || "Untrusted Devices".equalsIgnoreCase(attr.network)) {
            return true;
        }
        return TextUtils.isEmpty(attr.campaign) && TextUtils.isEmpty(attr.adgroup);
    }

    /**
     * Token-to-name map used only for log and toast text. onCreate fills it only in debug builds,
     * so in other builds every lookup gives a null name.
     */
    private static Map<String, String> eventTokenMap = new HashMap<>();

    /**
     * Builds and sends the event inside AppContext.run. With auto logging on, the
     * UnitySta.getAdRevenue() value is read when the Runnable runs, not when this method is
     * called, and is attached in _currency.
     */
    public static void adjustTrackEvent(final String event_token) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(event_token);
                if (_autoLogRevenueEnabled) {
                    double revenue = UnitySta.getAdRevenue();
                    event.setRevenue(revenue, _currency);
                    if (AppContext.getInstance().isEnableLog()) {
                        String name = eventTokenMap.get(event_token);
                        Log.i("UnityAdjust", String.format(Locale.US, "trackEvent %s(%s) revenue: %f currency: %s", name, event_token, revenue, _currency));
                    }
                } else if (AppContext.getInstance().isEnableLog()) {
                    String name = eventTokenMap.get(event_token);
                    Log.i("UnityAdjust", String.format(Locale.US, "trackEvent %s(%s)", name, event_token));
                }

                Adjust.trackEvent(event);
            }
        });
    }

    /**
     * Revenue and currency come from the caller unchanged, and the auto logging flag is not
     * consulted here, unlike adjustTrackEvent.
     */
    public static void adjustTrackEventRevenue(final String event_token, final double revenue, final String currency, final String order_id) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(event_token);
                event.setRevenue(revenue, currency);
                if (!TextUtils.isEmpty(order_id)) {
                    event.setOrderId(order_id);
                }

                if (AppContext.getInstance().isEnableLog()) {
                    String name = eventTokenMap.get(event_token);
                    Log.i("UnityAdjust", String.format(Locale.US, "trackEvent %s(%s) revenue: %f currency: %s", name, event_token, revenue, currency));
                }

                Adjust.trackEvent(event);
            }
        });
    }

    /**
     * Applies the same auto revenue rule as adjustTrackEvent and adds callback parameters parsed
     * from a JSON object string. A string of length 2 or less, such as {} or an empty string,
     * skips parsing. A JSONException stops the loop, but parameters already added stay and the
     * event is still sent.
     */
    public static void adjustTrackEventCallback(final String event_token, final String callback) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(event_token);
                if (_autoLogRevenueEnabled) {
                    double revenue = UnitySta.getAdRevenue();
                    event.setRevenue(revenue, _currency);
                    if (AppContext.getInstance().isEnableLog()) {
                        String name = eventTokenMap.get(event_token);
                        Log.i("UnityAdjust", String.format(Locale.US, "trackEvent %s(%s) revenue: %f currency: %s", name, event_token, revenue, _currency));
                    }
                }

                if (callback != null && callback.length() > 2/* > "{}".length() */) {
                    try {
                        JSONObject json = new JSONObject(callback);
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            event.addCallbackParameter(key, json.getString(key));
                        }
                    } catch (JSONException ignore) {

                    }
                }

                Adjust.trackEvent(event);
            }
        });
    }

    // region Track URL

    private static final String v_tracker = "{tracker}";
    private static final String v_campaign = "{campaign_macro}";
    private static final String v_adgroup = "{adgroup}";
    private static final String v_creative = "{creative}";
    private static final String v_idfa = "{idfa}";
    private static final String v_idfv = "{idfv}";
    private static final String v_andid = "{andid}";
    private static final String v_gaid = "{gaid}";
    private static final String v_fire_adid = "{fireadid}";

    /**
     * Query keys paired with the placeholders above. A query-value placeholder is replaced only
     * when its key also appears in the URL.
     */
    private static final String k_campaign = "campaign";
    private static final String k_adgroup = "adgroup";
    private static final String k_creative = "creative";
    private static final String k_idfa = "idfa";
    private static final String k_idfv = "idfv";
    private static final String k_andid = "android_id";
    private static final String k_gaid = "gps_adid";
    private static final String k_fire_adid = "fire_adid";

    /**
     * URL templates for translateTrackUrl: the tracker fills the path and the other placeholders
     * fill the query values.
     */
    public static final String clickTrackUrl = "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
    public static final String impressionTrackUrl = "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";

    /**
     * Links whose adgroup is "more" are dropped up front unless the adjust_track_dcb_more game
     * function setting is on; that setting defaults to off. Otherwise the URL is filled in and
     * fetched with a GET inside AppContext.run, and a null result from translateTrackUrl sends
     * nothing.
     */
    public static void adjustTrackUrl(final String url, final String tracker, final String campaign_macro, final String adgroup, final String creative) {
        if ("more".equals(adgroup) && !AppConfig.getGameFunctionSetting(AppContext.getContext(), "adjust_track_dcb_more", false)) {
            return; // 屏蔽发送
        }
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                String url2 = translateTrackUrl(url, tracker, campaign_macro, adgroup, creative);
                if (url2 != null) {
                    try {
                        // UnsatisfiedLinkError is caught around these two calls, so a native link
                        // failure in either one only prints a stack trace and drops the request.
                        FGHelper.getUserAgent(); // 重点获取UserAgent
                        MeltenoSta.forwardHttpGet(url2);
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns null when both the Play ad id and the SSAID are empty; the Amazon id alone is not
     * enough. A caller value that is null leaves its placeholder unchanged, while a missing device
     * id is written as the literal text null. Values are inserted as given, without URL encoding.
     * For example, with clickTrackUrl, tracker abc and a null creative, the path becomes /abc and
     * creative={creative} stays in the query.
     */
    public static String translateTrackUrl(String url, String tracker, String campaign_macro, String adgroup, String creative) {
        String gaid = Utils.getPlayAdId();
        String fire_adid = Utils.getAmazonAdId();
        String andid = FGHelper.getSSAID(Utils.getActivity());
        if (!TextUtils.isEmpty(gaid) || !TextUtils.isEmpty(andid)) { // 任何一个不为空即可
            if (tracker != null && url.contains(v_tracker)) {
                url = url.replace(v_tracker, tracker);
            }

            if (campaign_macro != null && url.contains(k_campaign) && url.contains(v_campaign)) {
                url = url.replace(v_campaign, campaign_macro);
            }

            if (adgroup != null && url.contains(k_adgroup) && url.contains(v_adgroup)) {
                url = url.replace(v_adgroup, adgroup);
            }

            if (creative != null && url.contains(k_creative) && url.contains(v_creative)) {
                url = url.replace(v_creative, creative);
            }

            if (url.contains(k_idfa) && url.contains(v_idfa)) {
                url = url.replace(v_idfa, "null"); // idfa 在安卓设备上不可用
            }

            if (url.contains(k_idfv) && url.contains(v_idfv)) {
                url = url.replace(v_idfv, "null"); // idfv 在安卓设备上不可用
            }

            if (url.contains(k_andid) && url.contains(v_andid)) {
                if (andid != null && !andid.isEmpty()) {
                    url = url.replace(v_andid, andid);
                } else {
                    url = url.replace(v_andid, "null");
                }
            }

            if (url.contains(k_gaid) && url.contains(v_gaid)) {
                if (gaid != null && !gaid.isEmpty()) {
                    url = url.replace(v_gaid, gaid);
                } else {
                    url = url.replace(v_gaid, "null");
                }
            }

            if (url.contains(k_fire_adid) && url.contains(v_fire_adid)) {
                if (fire_adid != null && !fire_adid.isEmpty()) {
                    url = url.replace(v_fire_adid, fire_adid);
                } else {
                    url = url.replace(v_fire_adid, "null");
                }
            }

            return url;
        }
        return null;
    }

    // endregion

    public static void addSessionCallbackParameter(final String key, final String value) {
        // Runs through AppContext.run, like the event methods, instead of calling the SDK directly
        // from the caller.
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Adjust.addSessionCallbackParameter(key, value);
            }
        });
    }

    public static void removeSessionCallbackParameter(final String key) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Adjust.removeSessionCallbackParameter(key);
            }
        });
    }

    public static void resetSessionCallbackParameters() {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Adjust.resetSessionCallbackParameters();
            }
        });
    }

    /**
     * Malformed JSON is reported through AppContext.recordException, and no event is sent.
     */
    public static void trackWithPartnerParameters(String event_token, String json) {
        try {
            trackWithPartnerParameters(event_token, new JSONObject(json));
        } catch (JSONException e) {
            AppContext.recordException(e);
        }
    }

    /**
     * Runs through Utils.run rather than AppContext.run. Applies the auto revenue rule and adds
     * each JSON entry as a partner parameter. If reading a value fails part way, the failure is
     * recorded and the event is still sent with the parameters added so far.
     */
    public static void trackWithPartnerParameters(final String event_token, final JSONObject json) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(event_token);
                if (_autoLogRevenueEnabled) {
                    double revenue = UnitySta.getAdRevenue();
                    event.setRevenue(revenue, _currency);
                    if (AppContext.getInstance().isEnableLog()) {
                        String name = eventTokenMap.get(event_token);
                        Log.i("UnityAdjust", String.format(Locale.US, "trackEvent %s(%s) revenue: %f currency: %s", name, event_token, revenue, _currency));
                    }
                }

                try {
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        event.addPartnerParameter(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    AppContext.recordException(e);
                }

                Adjust.trackEvent(event);
            }
        });
    }

    // 标记 Google DMA 数据是否已发送给 adjust
    private static final String kEEA_DMA = "EEA";

    /**
     * Reads the flag stored under the EEA key; gatherDMA sets this flag after sending.
     */
    public static boolean hasDMAFlag() {
        return UserPrefs.getBoolForKey(kEEA_DMA, false);
    }

    // 将 Google DMA 授权信息 (eea / ad_personalization / ad_user_data) 一次性发送给 adjust
    public static void gatherDMA(boolean enable) {
        // Sends only when enable is true and the flag is not yet set. Passing false neither sends
        // nor clears the flag. The flag is set right after trackThirdPartySharing, so every later
        // call does nothing.
        if (enable && !hasDMAFlag()) {
            // A null enabled value leaves the overall sharing switch unset, so only the three
            // granular google_dma options, each set to 1, are sent.
            AdjustThirdPartySharing thirdPartySharing = new AdjustThirdPartySharing(null);

            thirdPartySharing.addGranularOption("google_dma", "eea", "1");
            thirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
            thirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");

            Adjust.trackThirdPartySharing(thirdPartySharing);

            UserPrefs.setBoolForKey(kEEA_DMA, true);

            if (AppContext.getInstance().getAppConfig().isDebug()) {
                UiUtil.toast("采集DMA数据发送给adjust");
            }
        }
    }

    /**
     * Reports the ad's actual revenue through the ad revenue API, unlike onEventAdRevenue, which
     * works from eCPM. The source is applovin_max_sdk for Max mediation and admob_sdk for any
     * other mediation, and the network is set only when a platform is present.
     */
    public static void trackAdRevenue(DGAdInfo adInfo) {
        String source = DGAdMedian.Max == adInfo.getAdMedian() ? "applovin_max_sdk" : "admob_sdk";
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
        adRevenue.setAdRevenueUnit(adInfo.getUnitId());
        adRevenue.setAdRevenuePlacement(adInfo.getNetworkUnitId());
        if (adInfo.getPlatform() != null) {
            adRevenue.setAdRevenueNetwork(adInfo.getPlatform().toString());
        }
        adRevenue.setRevenue(adInfo.getRevenue(), adInfo.getCurrency());
        Adjust.trackAdRevenue(adRevenue);
        if (AppContext.getInstance().isEnableLog()) {
            Log.i("UnityAdjust", "Adjust trackAdRevenue: " + adInfo.getRevenue());
        }
    }
}
