/*
 * Implements IUnityFirebase by forwarding each call to the AnalyticsFirebase singleton, first
 * turning Bundles, JSON strings or single name-value pairs into a JSONObject. It also keeps two
 * revenue accumulators in UserPrefs: a float under Total_Revenue and a double under
 * Total_Ads_Revenue_001split002. Each ad impression scales its revenue by 0.001 and adds it to
 * both. Events are emitted only once a threshold is reached, and the rest is stored for the next
 * impression. Attribution and eCPM calls build fixed event shapes from their arguments.
 */
package com.melteno.analytics.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralerix.melteno.template.IUnityFirebase;
import com.melteno.common.Log;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.Util;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseImpl implements IUnityFirebase {
    /**
     * Both accumulators scale incoming revenue by this factor. The split logic then cuts the
     * accumulated total into chunks of revenueSplitAccuracy.
     */
    private static final BigDecimal ecpmAccuracy = BigDecimal.valueOf(0.001);
    private static final BigDecimal revenueSplitAccuracy = BigDecimal.valueOf(0.02);

    @Override
    public void login(String userId) {
        AnalyticsFirebase.getInstance().login(userId);
    }

    @Override
    public void logout() {
        AnalyticsFirebase.getInstance().logout();
    }

    /**
     * Sends one event with currency and value keys directly, with no accumulation.
     */
    @Override
    public void logRevenueEvent(String eventName, double revenue, String currency) {
        JSONObject data = new JSONObject();
        try {
            data.put("currency", currency);
            data.put("value", revenue);
            AnalyticsFirebase.getInstance().logEvent(eventName, data);
        } catch (JSONException e) {
            Log.e(AnalyticsFirebase.TAG + " logRevenueEvent fail: " + e);
        }
    }

    @Override
    public void track(String eventName, JSONObject eventParas) {
        AnalyticsFirebase.getInstance().track(eventName, eventParas);
    }

    /**
     * The Bundle becomes JSON here and is turned back into a Bundle inside AnalyticsFirebase. A
     * null Bundle tracks the event without parameters.
     */
    @Override
    public void logEvent(String eventName, Bundle eventParas) {
        try {
            AnalyticsFirebase.getInstance().track(eventName, eventParas == null ? null : Util.bundleToJson(eventParas));
        } catch (JSONException e) {
            android.util.Log.e("AnalyticsFirebase", String.format(Locale.US, "logEvent fail: %s", eventName));
        }
    }

    @Override
    public void analyticsLogEvent(String eventName, String eventParas) {
        // A null or empty string tracks the event without parameters. Malformed JSON is logged and
        // no event is sent.
        try {
            if (eventParas == null || eventParas.isEmpty()) {
                AnalyticsFirebase.getInstance().track(eventName, null);
            } else {
                JSONObject jsonObject = new JSONObject(eventParas);
                AnalyticsFirebase.getInstance().track(eventName, jsonObject);
            }

        } catch (JSONException e) {
            android.util.Log.e("AnalyticsFirebase", String.format(Locale.US, "analyticsLogEvent fail: %s", eventName));
        }
    }

    /**
     * Wraps the single pair in a JSONObject so it goes through the per-key path of
     * AnalyticsFirebase.
     */
    @Override
    public void setUserProperty(String propertyName, String propertyValue) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(propertyName, propertyValue);
            AnalyticsFirebase.getInstance().setUserProperty(jsonObject);
        } catch (JSONException e) {
            android.util.Log.e("AnalyticsFirebase", String.format(Locale.US, "setUserProperty fail: %s-%s", propertyName, propertyValue));
        }
    }

    @Override
    public void setUserProperty(JSONObject properties) {
        AnalyticsFirebase.getInstance().setUserProperty(properties);
    }

    @Override
    public void setSuperProperty(JSONObject properties) {
        AnalyticsFirebase.getInstance().setSuperProperty(properties);
    }

    @Override
    public void setSuperProperty(String properties) {
        AnalyticsFirebase.getInstance().setSuperProperty(properties);
    }

    @Override
    public void recordException(String desc) {
        AnalyticsFirebase.getInstance().recordException(desc);
    }

    @Override
    public void recordException(Throwable throwable) {
        AnalyticsFirebase.getInstance().recordException(throwable);
    }

    @Override
    public void setCrashlyticsCustomKey(String key, String value) {
        AnalyticsFirebase.getInstance().setCrashlyticsCustomKey(key, value);
    }

    @Override
    public void setCrashlyticsCustomKeys(Map<String, String> keys) {
        AnalyticsFirebase.getInstance().setCrashlyticsCustomKeys(keys);
    }

    /**
     * The same object becomes both user properties and default event parameters.
     */
    @Override
    public void property(JSONObject properties) {
        AnalyticsFirebase.getInstance().setUserProperty(properties);
        AnalyticsFirebase.getInstance().setSuperProperty(properties);
    }

    /**
     * A non-empty userId also logs the user in. Empty fields are left out, except adgroup, which
     * falls back to test_abtest and so is always present. The object is then set as user
     * properties and tracked as its own event.
     */
    @Override
    public void setAttribution(String userId, String network, String campaign, String adgroup, String creative, String trackerName, String clickLabel) {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(userId)) {
            AnalyticsFirebase.getInstance().login(userId);
        }
        try {
            if (!TextUtils.isEmpty(network)) {
                jsonObject.put("network", network);
            }
            if (!TextUtils.isEmpty(campaign)) {
                jsonObject.put("campaign", campaign);
            }
            jsonObject.put("adgroup", TextUtils.isEmpty(adgroup) ? "test_abtest" : adgroup);
            if (!TextUtils.isEmpty(creative)) {
                jsonObject.put("creative", creative);
            }
            if (!TextUtils.isEmpty(trackerName)) {
                jsonObject.put("tracker_name", trackerName);
            }
            if (!TextUtils.isEmpty(clickLabel)) {
                jsonObject.put("click_label", clickLabel);
            }

            AnalyticsFirebase.getInstance().setUserProperty(jsonObject);
            AnalyticsFirebase.getInstance().track("adjust_attr", jsonObject);
        } catch (JSONException e) {
            android.util.Log.e("AnalyticsFirebase", "setAttribution error: " + e);
        }
    }

    /**
     * Example: with 0.004 stored and revenue 7, total = 0.004 + 7 × 0.001 = 0.011. That reaches
     * 0.01, so ad_impression and Total_Ads_Revenue_001, plus eventOnceName when given, are tracked
     * with value 0.011, and the store resets to 0. With revenue 3 instead, 0.007 is stored and
     * nothing is sent. The total is summed in float precision. The split accumulator is updated
     * afterwards either way.
     */
    @Override
    public void logAdImpressionEvent(double revenue, String currency, String networkName, String adType, String adUnitId, String adNetworkName, String eventOnceName) {
        //ad_revenues
        float total = UserPrefs.getFloatForKey("Total_Revenue", 0f) + (float) (revenue * ecpmAccuracy.doubleValue());
        if (total >= 0.01) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("currency", currency);
                jsonObject.put("value", total);
                jsonObject.put("ad_platform", networkName);
                jsonObject.put("ad_format", adType);
                jsonObject.put("ad_placementId", adUnitId);
                jsonObject.put("ad_mediation", adNetworkName);
                AnalyticsFirebase.getInstance().track("ad_impression", jsonObject);
                AnalyticsFirebase.getInstance().track("Total_Ads_Revenue_001", jsonObject);
                if (eventOnceName != null && !eventOnceName.isEmpty()) {
                    AnalyticsFirebase.getInstance().track(eventOnceName, jsonObject);
                }
                UserPrefs.setFloatForKey("Total_Revenue", 0f);
            } catch (JSONException e) {
                android.util.Log.e("AnalyticsFirebase", "logAdImpressionEvent: " + e);
            }
        } else {
            UserPrefs.setFloatForKey("Total_Revenue", total);
        }
        logAdRevenuesSplitEvent(revenue, currency);

    }

    /**
     * Example: revenue 45 with 0.004 stored gives 0.045 + 0.004 = 0.049. Dividing by 0.02 gives n
     * = 2 and remainder 0.009, so two events of value 0.02 are tracked and 0.009 is stored.
     * Revenue 55 with nothing stored gives 0.055: two 0.02 events, then one for the 0.015
     * remainder, and the store resets to 0. The sums use BigDecimal decimal arithmetic before the
     * split.
     */
    @Override
    public void logAdRevenuesSplitEvent(double revenue, String currency) {
        //ad_revenues_split
        BigDecimal[] parts = BigDecimal.valueOf(revenue).multiply(ecpmAccuracy).add(BigDecimal.valueOf(UserPrefs.getDoubleForKey("Total_Ads_Revenue_001split002", 0d))).divideAndRemainder(revenueSplitAccuracy);
        int n = parts[0].intValue();
        double remainder = parts[1].doubleValue();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("currency", currency);
                    jsonObject.put("value", revenueSplitAccuracy.doubleValue());
                } catch (JSONException e) {
                    android.util.Log.e("AnalyticsFirebase", "logAdRevenuesSplitEvent: " + e);
                }
                AnalyticsFirebase.getInstance().track("Total_Ads_Revenue_001split002", jsonObject);
            }
        }
        // Remainders below 0.01 carry over to the next impression. Larger ones are sent as a final
        // partial event, which empties the store.
        if (remainder < 0.01) {
            UserPrefs.setDoubleForKey("Total_Ads_Revenue_001split002", remainder);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("currency", currency);
                jsonObject.put("value", remainder);
            } catch (JSONException e) {
                android.util.Log.e("AnalyticsFirebase", "logAdRevenuesSplitEvent: " + e);
            }
            AnalyticsFirebase.getInstance().track("Total_Ads_Revenue_001split002", jsonObject);
            UserPrefs.setDoubleForKey("Total_Ads_Revenue_001split002", 0d);
        }

    }

    @Override
    public void logAdEcpmEvent(double ecpm, String currency, String networkName, String adType, String adUnitId) {
        //ecpm
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currency", currency);
            jsonObject.put("value", ecpm);
            jsonObject.put("ad_platform", networkName);
            jsonObject.put("ad_format", adType);
            // ad_level is the last character of adUnitId read as an integer, so an id ending in 3
            // gives 3. A non-digit ending makes parseInt throw NumberFormatException, which the
            // JSONException catch does not handle.
            jsonObject.put("ad_level", Integer.parseInt(adUnitId.substring(adUnitId.length() - 1)));
            AnalyticsFirebase.getInstance().track("Once_Ads_Ecpm", jsonObject);

        } catch (JSONException e) {
            android.util.Log.e("AnalyticsFirebase", "logAdEcpmEvent: " + e);
        }
    }

    @Override
    public void crashlyticsLog(String log) {
        AnalyticsFirebase.getInstance().crashlyticsLog(log);
    }
}
