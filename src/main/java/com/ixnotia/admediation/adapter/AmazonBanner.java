/*
 * Bridges a Google Mobile Ads custom-event banner request to the internal banner adapter, and
 * relays that adapter's results back to Google. requestBannerAd parses the server-parameter JSON
 * and picks a placement id and a size. It then starts a DGAdBannerAdapter load with this object as
 * the adapter's listener. The adapter's callbacks are forwarded to the CustomEventBannerListener
 * saved in mListener. mListener and mAdapter are set only by a request that passes validation, and
 * clean() clears both when the load fails or the banner is destroyed.
 */
package com.ixnotia.admediation.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdLog;
import com.melteno.tactic.owl.base.adapter.DGAdBannerAdapter;
import com.melteno.tactic.owl.base.factory.DGAdFactory;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonBanner implements CustomEventBanner, DGAdBannerAdapter.DGAdBannerAdapterListener {

    private final String kAPP_KEY = "app_key";
    private final String kSERVER_BANNER_ID = "banner_id";
    private final String kSERVER_PAD_BANNER_ID = "banner_pad_id";

    public static final int LEADERBOARD_HEIGHT = 90;
    public static final int LEADERBOARD_WIDTH = 728;

    private DGAdBannerAdapter mAdapter = null;
    private CustomEventBannerListener mListener = null;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest request, Bundle serverPara) {
        // getJsonObject returns null for an empty or malformed string. In that case appKey and
        // adUnit stay empty, and the request fails below with code 0.
        JSONObject obj = getJsonObject(serverParameter);
        String appKey = "";
        String adUnit = "";
        // Starts as a 320x50 banner and switches to 728x90 when the pad banner id is the one used.
        int nWidth = 320;
        int nHeight = 50;

        if (null != obj) {
            appKey = obj.optString(kAPP_KEY, "");
            // Tablets prefer banner_pad_id and fall back to banner_id; phones do the reverse. The
            // size follows the id actually taken. For example, a phone whose JSON has only
            // banner_pad_id gets 728x90, while a tablet whose JSON has only banner_id keeps
            // 320x50.
            if (DGAdUtils.isTablet()) {
                adUnit = obj.optString(kSERVER_PAD_BANNER_ID, "");
                if (adUnit.isEmpty()) {
                    adUnit = obj.optString(kSERVER_BANNER_ID, "");
                } else {
                    nWidth = LEADERBOARD_WIDTH;
                    nHeight = LEADERBOARD_HEIGHT;
                }
            } else {
                adUnit = obj.optString(kSERVER_BANNER_ID, "");
                if (adUnit.isEmpty()) {
                    adUnit = obj.optString(kSERVER_PAD_BANNER_ID, "");
                    nWidth = LEADERBOARD_WIDTH;
                    nHeight = LEADERBOARD_HEIGHT;
                }
            }
        }
        // All three checks must pass. Otherwise no adapter is created and the listener gets
        // failure code 0 at once.
        if (!appKey.isEmpty() && !adUnit.isEmpty() && DGAdFactory.isAdSupported(DGAdPlatform.Amazon, DGAdType.Banner)) {
            DGAdLog.INSTANCE.d("AmazonBanner", "AmazonBanner requestBannerAd:adUnitId=" + adUnit + "adsize=" + adSize);
            // Stored before the adapter is built, so every adapter callback below has a target.
            this.mListener = listener;

            // These keys are read by the Amazon banner custom event. It fails with a configuration
            // error without platform_app_key and platform_placement_id, and it picks its size from
            // adHeight.
            Map<String, Object> extra = new HashMap<>();
            extra.put("adWidth", nWidth);
            extra.put("adHeight", nHeight);
            extra.put("platform_app_key", appKey);
            extra.put("platform_placement_id", adUnit);

            // For example, ad unit "xyz" gives the cache key "amazon_xyz".
            String cacheKey = String.format("%s_%s", "amazon", adUnit);
            this.mAdapter = new DGAdBannerAdapter(cacheKey, extra, DGAdType.Banner, this);
            this.mAdapter.loadAd();
        } else {
            DGAdLog.INSTANCE.e("AmazonBanner", "AmazonBanner not support:" + serverParameter);
            if (null != listener) {
                listener.onAdFailedToLoad(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        DGAdLog.INSTANCE.d("AmazonBanner", "AmazonBanner onDestroy");
        clean();
    }

    @Override
    public void onPause() {
        DGAdLog.INSTANCE.d("AmazonBanner", "AmazonBanner onPause");
    }

    @Override
    public void onResume() {
        DGAdLog.INSTANCE.d("AmazonBanner", "AmazonBanner onResume");
    }

    @Override
    public void onBannerLoaded(DGAdBannerAdapter adapter, View view) {
        if (null != this.mListener) {
            this.mListener.onAdLoaded(view);
        }
    }

    /**
     * Maps adapter errors onto Google's load-error codes: NO_FILL becomes 3 (no fill),
     * NETWORK_TIMEOUT and SERVER_ERROR become 2 (network error), and anything else becomes 0
     * (internal error).
     */
    @Override
    public void onBannerFailed(DGAdBannerAdapter dgAdBannerAdapter, DGAdErrorCode error) {
        if (null != this.mListener ) {
            switch (error) {
                case NO_FILL:
                    this.mListener.onAdFailedToLoad(3);
                    break;
                case NETWORK_TIMEOUT:
                    this.mListener.onAdFailedToLoad(2);
                    break;
                case SERVER_ERROR:
                    this.mListener.onAdFailedToLoad(2);
                    break;
                default:
                    this.mListener.onAdFailedToLoad(0);
                    break;
            }
        }
        // Runs after the failure is reported, so mListener is still set when the switch needs it.
        // Afterwards the adapter is detached and no later callback reaches Google.
        clean();
    }

    @Override
    public void onBannerClicked(DGAdBannerAdapter adapter) {
        // A single click is reported as both a click and an open.
        if (null != this.mListener) {
            this.mListener.onAdClicked();
            this.mListener.onAdOpened();
        }
    }

    /**
     * Collapse, expand and impression events are received but not passed on to Google.
     */
    @Override
    public void onBannerCollapsed(DGAdBannerAdapter adapter) {

    }

    @Override
    public void onLeaveApplication(DGAdBannerAdapter adapter) {
        if (null != this.mListener) {
            this.mListener.onAdLeftApplication();
        }
    }

    @Override
    public void onBannerExpanded(DGAdBannerAdapter adapter) {

    }

    @Override
    public void onBannerImpression(DGAdBannerAdapter adapter) {
    }

    /**
     * Returns null instead of throwing when the string is empty or not valid JSON; the parse
     * exception is dropped.
     */
    private JSONObject getJsonObject(String jsonString) {
        JSONObject obj = null;
        if(!TextUtils.isEmpty(jsonString)) {
            try {
                obj = new JSONObject(jsonString);
            }catch (JSONException e) {
            }
        }
        return obj;
    }

    /**
     * Unhooks this object as the adapter's listener before invalidating the adapter, so nothing
     * calls back into it afterwards. A second call only logs and nulls mListener, because mAdapter
     * is null-checked.
     */
    private void clean(){
        DGAdLog.INSTANCE.d("AmazonBanner", "AmazonBanner clean");
        this.mListener = null;
        if (null != mAdapter) {
            mAdapter.setListener(null);
            mAdapter.invalidate();
            mAdapter = null;
        }
    }
}
