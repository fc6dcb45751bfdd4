/*
 * Handles the result of an HTTP report request. A status below 200, or 400 and above, counts as
 * failure: the request's JSON params get the target url and one more field written in and are
 * handed to CacheManager to be stored. Any other status is logged, and CacheManager is asked to
 * schedule a cleanup. Each instance holds the tag, context, url and params of one request.
 */
package com.tornerel.tax.cache;

import android.content.Context;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResultCallback implements HttpHelper.ResultCallback {
    public final String tag;
    public final Context context;
    public final String url;
    public final JSONObject params;

    public ReportResultCallback(String tag, Context context, String url, JSONObject params) {
        this.tag = tag;
        this.context = context;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onResult(int code, String msg, String serverData) {
        // Statuses 200 through 399 count as success, so 302 takes the success branch while 404 or
        // a negative code takes the failure branch.
        if (code < 200 || code >= 400) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-15, 2}), tag + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{81, 113}) + msg + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);
            try {
                // The fields are written into params itself, so the caller's JSONObject changes; a
                // put failure is only printed and the object is still cached.
                params.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), url);
                params.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-110, 8}));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            // A null context falls back to the context held by TorneRelAds so the failed report
            // can still be cached.
            if (context != null) {
                CacheManager.getInstance(context).saveToCache(params.toString());
            } else {
                CacheManager.getInstance(TorneRelAds.getContext()).saveToCache(params.toString());
            }

        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-109, 103}), tag + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-56, 74}) + msg);
            // Cleanup is scheduled only after a success status, never after a cached failure.
            CacheManager.getInstance(context).scheduleCleanup();
        }
    }
}
