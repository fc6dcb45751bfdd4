/*
 * Handles the response to a reward request and tells the ad listener whether the reward was
 * granted. A failure status (below 200, or 400 and up) reports onAdRewardFailed, then writes the
 * url and one more field into params and caches them through CacheManager. A success status grants
 * the reward only when serverData parses as JSON with is_valid true, reports failure otherwise,
 * and then schedules a cache cleanup. The listener is cast to VideoActivityCallback so that its
 * activity's adListener can be reached.
 */
package com.tornerel.tax.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.video.VideoActivityCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardResultCallback implements HttpHelper.ResultCallback {
    public final String tag;
    /**
     * Whenever this is not null it must be a VideoActivityCallback, since both branches cast it;
     * any other ReportCallback type would throw ClassCastException.
     */
    public final EventReporter.ReportCallback listener;
    public final Context context;
    public final String url;
    public final JSONObject params;

    public RewardResultCallback(String tag, EventReporter.ReportCallback listener, Context context, String url, JSONObject params) {
        this.tag = tag;
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onResult(int code, String msg, String serverData) {
        if (code < 200 || code >= 400) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), tag + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + msg + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-91, -23}) + url);
            // The listener hears of the failure before params are changed and cached; a null
            // listener skips only the notification.
            if (listener != null) {
                ((VideoActivityCallback) listener).activity.adListener.onAdRewardFailed();
            }
            // Writing into params changes the caller's object; a JSONException is printed and the
            // object is cached as it stands.
            try {
                params.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), url);
                params.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-70, -20}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-46, 97}));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            if (context != null) {
                CacheManager.getInstance(context).saveToCache(params.toString());
            } else {
                CacheManager.getInstance(TorneRelAds.getContext()).saveToCache(params.toString());
            }

        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{97, 104}), tag + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-75, -3}) + msg);
            if (listener != null) {
                VideoActivityCallback callback = (VideoActivityCallback) listener;
                // The reward is granted only when the server response marks it valid
                if (!TextUtils.isEmpty(serverData)) {
                    try {
                        // optBoolean returns false when is_valid is absent, so {"is_valid":true}
                        // grants the reward while {} or {"is_valid":false} reports failure.
                        if (new JSONObject(serverData).optBoolean("is_valid")) {
                            callback.activity.adListener.onAdReward();
                        } else {
                            callback.activity.adListener.onAdRewardFailed();
                        }
                    } catch (JSONException exception) {
                        // A body that is not a JSON object, such as plain text, also ends as a
                        // failed reward.
                        callback.activity.adListener.onAdRewardFailed();
                        exception.printStackTrace();
                    }
                } else {
                    // A null or empty body on a success status still counts as a failed reward.
                    callback.activity.adListener.onAdRewardFailed();
                }
            }
            // Cleanup runs on every success status, whether or not the reward was valid or a
            // listener was set.
            CacheManager.getInstance(context).scheduleCleanup();
        }
    }
}
