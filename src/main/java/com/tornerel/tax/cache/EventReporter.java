/*
 * Sends ad tracking and event reports over HTTP and logs each outcome. Each URL-based method
 * builds a log prefix from the ad source label and accepts the URL only if its lowercased form
 * starts with one of two StringCipher-decoded prefixes. It then packs the report fields into a
 * JSONObject and passes it to HttpHelper with a result callback. reportUrl and reportUrls issue
 * GET requests stamped with a click time, while reportEvent and reportEventWithExtras POST a JSON
 * body that embeds the output of buildParams. postReport instead builds an HttpRequest2 from the
 * config classes and sends it through RequestSender.
 */
package com.tornerel.tax.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.ads.AdListener2;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.core.config.RemoteConfig2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.net.HttpRequest2;
import com.tornerel.tax.net.RequestSender;
import com.tornerel.tax.net.RequestTask;
import com.tornerel.tax.report.model.ReportBuilder;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Log tag for the entry-level log lines; the callbacks in reportUrl and postReport decode
     * their own tags.
     */
    public static final String TAG = StringCipher.decrypt(new byte[]{}, new byte[]{-72, 98});

    /**
     * Fires one tracking URL with GET and reports the outcome to the listener. An empty url
     * returns without logging, and a url that fails the prefix test is logged and dropped before
     * any request or callback happens.
     */
    public static void reportUrl(final Context context, String url, final String adSourceLabel, final ClickListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Empty when there is no label; otherwise the label is wrapped between two decoded
        // fragments so log lines can be tied to an ad source.
        final String msgPrefix = TextUtils.isEmpty(adSourceLabel) ? "" : StringCipher.decrypt(new byte[]{-53}, new byte[]{-112, 16}) + adSourceLabel + StringCipher.decrypt(new byte[]{-118, -14}, new byte[]{});
        // The lowercasing makes the prefix test case-insensitive, so a URL written with an
        // uppercase scheme still passes.
        if (!url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{}))
                && !url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{})))
        {
            LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{-44, 52}) + url);
            return;
        }
        LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{}) + url);
        // params and clickTime are created before the request so the failure path can store params
        // and both the stored record and the EventReporter2 report carry the same timestamp.
        final JSONObject params = new JSONObject();
        final long clickTime = System.currentTimeMillis();
        // A JSONException is only printed; the request is still sent and params keeps whatever
        // fields were added before the error.
        try {
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), url);
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-39, -37}));
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{-62, -15}), clickTime);
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), adSourceLabel);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpHelper.get(url, 2, null, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(int statusCode, String method, String responseBody) {
                // Any 2xx or 3xx status counts as success: a 302 takes this branch, while 404 or
                // 500 goes to the else branch and is stored.
                if (statusCode >= 200 && statusCode < 400) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{7, 125}) + statusCode + StringCipher.decrypt(new byte[]{}, new byte[]{35, 114}) + method);
                    // The listener must be an AdListener2 at runtime, since both branches cast it
                    // to reach its callback.
                    CacheManager.getInstance(context).scheduleCleanup();
                    ((AdListener2) listener).callback.onSuccess("");
                } else {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{-124, -67}) + statusCode + StringCipher.decrypt(new byte[]{}, new byte[]{}) + method + StringCipher.decrypt(new byte[]{}, new byte[]{-66, -51}) + url);
                    // context can be null here because it comes straight from the caller, so the
                    // SDK-wide context from TorneRelAds is used to still save the failed record.
                    if (context != null) {
                        CacheManager.getInstance(context).saveToCache(params.toString());
                    } else {
                        CacheManager.getInstance(TorneRelAds.getContext()).saveToCache(params.toString());
                    }
                    ((AdListener2) listener).callback.onFailure(0, "");
                }
                // Runs after either branch, so every completed request is also passed to
                // EventReporter2 with the same url, status, method, body, click time and label.
                EventReporter2 eventReporter2 = new EventReporter2();
                eventReporter2.reportRequest(url, statusCode, method, responseBody, clickTime, adSourceLabel);
            }
        });
    }

    /**
     * Declares no methods; it only types the callback that reportEventWithExtras hands to
     * RewardResultCallback.
     */
    public interface ReportCallback {}

    /**
     * Sends a GET for each URL in the list, one after another without waiting for results. A null
     * list returns at once, and empty entries or entries that fail the prefix test are skipped
     * while the rest are still sent. Each request gets its own params, clickTime and
     * TimedReportResultCallback, so results are handled per URL.
     */
    public static void reportUrls(Context context, List<String> urls, String adSource) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url)) {
                continue;
            }
            // Recomputed on every pass but always the same value, since adSource does not change
            // inside the loop.
            final String msgPrefix = TextUtils.isEmpty(adSource) ? "" : StringCipher.decrypt(new byte[]{99}, new byte[]{}) + adSource + StringCipher.decrypt(new byte[]{37, 70}, new byte[]{});
            if (!url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{}))
                    && !url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{-94, -51})))
            {
                LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{-74, 35}) + url);
                continue;
            }
            LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{}) + adSource + StringCipher.decrypt(new byte[]{}, new byte[]{}) + url);
            final JSONObject params = new JSONObject();
            final long clickTime = System.currentTimeMillis();
            try {
                params.put(StringCipher.decrypt(new byte[]{}, new byte[]{-106, -21}), url);
                params.put(StringCipher.decrypt(new byte[]{}, new byte[]{7, 20}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
                params.put(StringCipher.decrypt(new byte[]{}, new byte[]{44, 50}), clickTime);
                params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), adSource);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpHelper.get(url, 2, null, new TimedReportResultCallback(msgPrefix, context, url, params, clickTime, adSource));
        }
    }

    /**
     * POSTs a JSON description of a loaded ad taken from extra. It returns without sending when
     * url is empty or extra is null.
     */
    public static void reportEvent(final Context context, String url, final String adSource, final long adLoadedTime,
            AdResponse extra)
    {
        if (TextUtils.isEmpty(url) || extra == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String msgPrefix = TextUtils.isEmpty(adSource) ? "" : StringCipher.decrypt(new byte[]{-73}, new byte[]{-20, 66}) + adSource + StringCipher.decrypt(new byte[]{-49, 98}, new byte[]{-110, 66});
        if (!url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{-79, -61}))
                && !url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{})))
        {
            LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{}) + url);
            return;
        }
        LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{}) + adSource + StringCipher.decrypt(new byte[]{}, new byte[]{}) + url);
        final JSONObject params = new JSONObject();
        try {
            params.put(StringCipher.decrypt(new byte[]{24}, new byte[]{}), extra.type);
            params.put(StringCipher.decrypt(new byte[]{-82}, new byte[]{}), extra.name);
            params.put(StringCipher.decrypt(new byte[]{-33}, new byte[]{-81, -60}), extra.format);
            // buildParams returns null when adLoadedTime is zero or negative, and org.json drops a
            // key put with a null value, so the field is then absent from the body.
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), buildParams(adLoadedTime, ""));
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), adSource);
            // The time is in whole seconds: 12345678 ms becomes 12345.
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{0, 74}), System.currentTimeMillis() / 1000L);
            // The config URL is added only when ConfigManager has a non-empty one.
            if (!TextUtils.isEmpty(ConfigManager.getInstance().configUrl)) {
                params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), ConfigManager.getInstance().configUrl);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpHelper.post(url, 2, null, params.toString(), new ReportResultCallback(msgPrefix, context, url, params));
    }

    /**
     * Works like reportEvent but merges caller-supplied extras into the body. Unlike reportEvent,
     * it adds no config URL and writes no log line before sending. extras must be non-null,
     * because its keys are read with no check.
     */
    public static void reportEventWithExtras(
            final Context context,
            String url,
            final String adSource,
            final long adLoadedTime,
            AdResponse extra,
            JSONObject extras,
            final ReportCallback callback)
    {
        if (TextUtils.isEmpty(url) || extra == null) {
            return;
        }
        final String msgPrefix = TextUtils.isEmpty(adSource)
                ? ""
                : StringCipher.decrypt(new byte[]{18}, new byte[]{73, 121})
                        + adSource + StringCipher.decrypt(new byte[]{69, 103}, new byte[]{24, 71});

        if (!url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{-128, 71}))
                && !url.toLowerCase().startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{-106, -41})))
        {
            LogUtil.iv(TAG, msgPrefix + StringCipher.decrypt(new byte[]{}, new byte[]{}) + url);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(StringCipher.decrypt(new byte[]{32}, new byte[]{65, 91}), extra.type);
            params.put(StringCipher.decrypt(new byte[]{110}, new byte[]{}), extra.name);
            params.put(StringCipher.decrypt(new byte[]{117}, new byte[]{5, 41}), extra.format);
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{50, 63}), buildParams(adLoadedTime, ""));
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), adSource);
            params.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000L);
            // Extras are copied after the standard fields, so an extras key with the same name
            // overwrites the standard value.
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, extras.opt(key));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpHelper.post(url, 2, null, params.toString(),
                new RewardResultCallback(msgPrefix, callback, context, url, params));
    }

    /**
     * Returns a JSON string holding only the fields that apply, or null when none do. For example,
     * (1500, "") gives an object with the single time field, and (0, "") gives null. Any exception
     * also yields null. Both callers in this class pass an empty format, so only the time field
     * can appear from them.
     */
    public static String buildParams(long adLoadedTime, String format) {
        try {
            JSONObject obj = new JSONObject();
            if (adLoadedTime > 0L) {
                obj.put(StringCipher.decrypt(new byte[]{21}, new byte[]{}), adLoadedTime);
            }
            if (!TextUtils.isEmpty(format)) {
                obj.put(StringCipher.decrypt(new byte[]{-21}, new byte[]{-103, -82}), format);
            }
            if (obj.length() > 0) {
                return obj.toString();
            }
        } catch (Exception e1) {}
        return null;
    }

    /**
     * Copies seven CacheEntry fields into a JSONObject. A null entry throws when its first field
     * is read; the exception is caught, so an empty object is returned. Any exception stops the
     * copying and returns the fields added so far. Null fields are left out, because org.json
     * drops keys put with null values.
     */
    public static JSONObject toJsonObject(CacheEntry entry) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{-108, 14}), entry.name);
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{-36, 125}), entry.url);
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{-118, -2}), entry.md5);
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), entry.path);
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), entry.type);
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{-120, 51}), entry.extra);
            obj.put(StringCipher.decrypt(new byte[]{}, new byte[]{16, 74}), entry.suffix);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    /**
     * Sends one event through RequestSender as a POST. Host and headers come from RemoteConfig2
     * and ConfigHelper, and the report data is built by ConfigHelper from appId and eventType. The
     * four identifiers go into a payload holding a one-element events array. The result is only
     * logged; nothing is cached or retried.
     */
    public static void postReport(
            Context context,
            String configId,
            String requestId,
            String adSubType,
            String sessionId,
            String appId,
            String eventType)
    {
        RequestTask.HttpMethod.Type method = RequestTask.HttpMethod.Type.POST;
        HttpRequest2 request = new HttpRequest2(method);
        request.host = RemoteConfig2.getHostName();
        request.headers = ConfigHelper.buildHeaders();
        ReportBuilder.ReportData reportData = ConfigHelper.buildReportData(context, appId, eventType);

        // If building the payload throws, the exception is swallowed and the request is still
        // sent, without the payload assigned here.
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put(StringCipher.decrypt(new byte[]{}, new byte[]{-127, 0}), configId);
            eventObj.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), requestId);
            eventObj.put(StringCipher.decrypt(new byte[]{}, new byte[]{-80, -72}), adSubType);
            eventObj.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), sessionId);

            JSONObject payload = new JSONObject();
            JSONArray eventsArray = new JSONArray();
            eventsArray.put(eventObj);
            payload.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), eventsArray);
            reportData.payload = payload;
        } catch (Exception e1) {}

        request.reportData = reportData;
        request.path = StringCipher.decrypt(new byte[]{}, new byte[]{-75, -20});
        // The listener only logs the status code and method.
        RequestSender.send(request, 2, new RequestSender.ResultListener() {
            @Override
            public void onResult(int statusCode, String method2, String body) {
                LogUtil.iv(
                        StringCipher.decrypt(new byte[]{}, new byte[]{-55, 88}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{})
                                + statusCode
                                + StringCipher.decrypt(new byte[]{}, new byte[]{-126, 61})
                                + method2);
            }
        });
    }
}
