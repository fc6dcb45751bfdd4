/*
 * Handles a report response the way the other cache callbacks do, but also passes timing data on.
 * A failure status (below 200, or 400 and up) caches the params unchanged through CacheManager,
 * and a success status schedules a cleanup. In both cases EventReporter2.reportRequest then
 * receives the url, status, message, body, start time and label.
 */
package com.tornerel.tax.cache;

import android.content.Context;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;

import org.json.JSONObject;

public class TimedReportResultCallback implements HttpHelper.ResultCallback {
    public final String tag;
    public final Context context;
    public final String url;
    public final JSONObject params;
    /**
     * Passed through to reportRequest unchanged; this class does no arithmetic with it.
     */
    public final long startTime;
    public final String label;

    public TimedReportResultCallback(String tag, Context context, String url, JSONObject params, long startTime, String label) {
        this.tag = tag;
        this.context = context;
        this.url = url;
        this.params = params;
        this.startTime = startTime;
        this.label = label;
    }

    @Override
    public void onResult(int code, String msg, String serverData) {
        // Unlike the other two callbacks, this one caches params without writing the url or any
        // other field into them.
        if (code < 200 || code >= 400) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-108, -90}), tag + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + msg + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);
            if (context != null) {
                CacheManager.getInstance(context).saveToCache(params.toString());
            } else {
                CacheManager.getInstance(TorneRelAds.getContext()).saveToCache(params.toString());
            }

        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-59, 49}), tag + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-128, 27}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + msg);
            CacheManager.getInstance(context).scheduleCleanup();
        }
        // Runs after either branch, so every response, failed or not, reaches a new EventReporter2
        // instance.
        new EventReporter2().reportRequest(url, code, msg, serverData, startTime, label);
    }
}
