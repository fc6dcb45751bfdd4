/*
 * Plugs Amazon banner bids into AppLovin MAX mediation as an ad view adapter. loadAdViewAd picks a
 * phone or tablet slot id from the server's custom parameters and requests a bid through
 * DTBAdRequest, sized by getAdSize. On success it builds a DTBAdView that fetches the winning bid
 * and relays its banner events to the MAX listener. The loader and the view are held in fields so
 * onDestroy can stop and destroy them, and the destroyed flag makes late bid callbacks do nothing.
 */
package com.melteno.tactic.owl.adapter.amazon;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.aps.ads.Aps;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.melteno.googlead.common.utils.DGAdLog;
import com.melteno.tactic.owl.base.util.DGAdUtils;

public class AmazonAdapter extends MediationAdapterBase implements MaxAdViewAdapter {

    public AmazonAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Tablet slot size; getAdSize pairs this height with the 728 width.
     */
    public static final int LEADERBOARD_HEIGHT = 90;
    public static final int LEADERBOARD_WIDTH = 728;

    public static final int MEDIUM_RECTANGLE_HEIGHT = 250;
    public static final int MEDIUM_RECTANGLE_WIDTH = 300;

    private DTBAdRequest adLoader = null;
    private DTBAdView adView = null;
    /**
     * Set by loadAdViewAd before getAdSize runs, because getAdSize passes it into the DTBAdSize as
     * the slot id.
     */
    private String adUnitId;
    /**
     * Set by onDestroy; the bid callbacks check it so that a response arriving after teardown
     * neither creates a view nor calls the listener.
     */
    private boolean destroyed = false;

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final MaxAdapter.OnCompletionListener listener) {
        // Test mode and SDK logging are switched on only for MAX test requests; other requests
        // leave the Aps settings untouched.
        final boolean isTesting = parameters.isTesting();
        if (isTesting) {
            Aps.setTestingMode(true);
            Aps.enableLogging(true);
        }

        // Amazon 不需要初始化 信号
        listener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, null);
        DGAdLog.INSTANCE.d("AmazonAdapter", "AmazonAdapter initialize");
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Override
    public String getSdkVersion() {
        return Aps.getSdkVersion();
    }

    @Override
    public void onDestroy() {
        // The flag is set first so any bid callback still in flight returns early instead of
        // touching the fields cleared below.
        destroyed = true;
        if (adLoader != null) {
            adLoader.stop();
            adLoader = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        DGAdLog.INSTANCE.d("AmazonAdapter", "开始加载Amazon瀑布流");

        // get data from serve
        String appKey = parameters.getCustomParameters().getString("app_key");
        // Height follows whichever slot id is finally used: 90 for the tablet id and 50 for the
        // phone id. Each device prefers its own id and falls back to the other when it is empty.
        // For example, a phone whose phone_unit_id is empty loads the tablet id at height 90,
        // which gives a 728 by 90 request.
        int height = 0;
        if (DGAdUtils.isTablet()) {
            // 平板优先使用tablet广告位ID
            adUnitId = parameters.getCustomParameters().getString("tablet_unit_id");
            height = LEADERBOARD_HEIGHT;
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = parameters.getCustomParameters().getString("phone_unit_id");
                height = 50;
            }
        } else {
            // 手机优先使用 Phone 广告id
            height = 50;
            adUnitId = parameters.getCustomParameters().getString("phone_unit_id");
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = parameters.getCustomParameters().getString("tablet_unit_id");
                height = LEADERBOARD_HEIGHT;
            }
        }
        DGAdLog.INSTANCE.d("AmazonAdapter", "adUtil : " + adUnitId);

        // start load
        adLoader = new DTBAdRequest();
        // The us_privacy value is a fixed literal and is not read from any setting.
        adLoader.putCustomTarget("us_privacy","1YNN");
        // Must follow the adUnitId choice above, because getAdSize embeds adUnitId in the size.
        adLoader.setSizes(getAdSize(height));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (destroyed) {
                    return;
                }
                // Clearing the finished request keeps onDestroy from stopping it again. Any bid
                // failure is reported to MAX as NO_FILL, and the Amazon message and code appear
                // only in the log.
                adLoader = null;
                DGAdLog.INSTANCE.e("AmazonAdapter", "biding onFailure: " + adError.getMessage() + " code: " + adError.getCode());
                if (listener != null) {
                    listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (destroyed) {
                    return;
                }
                adLoader = null;
                DGAdLog.INSTANCE.d("AmazonAdapter", "biding success");
                // The view is stored in the field so that onDestroy can destroy it and so that
                // onAdLoaded can hand that same view to MAX.
                adView = new DTBAdView(activity, new DTBAdBannerListener() {

                    @Override
                    public void onAdLoaded(View view) {
                        DGAdLog.INSTANCE.d("AmazonAdapter", "banner loadSuccess");
                        if (listener != null) {
                            listener.onAdViewAdLoaded(adView);
                        }
                    }

                    @Override
                    public void onAdFailed(View view) {
                        DGAdLog.INSTANCE.e("AmazonAdapter", "banner loadFail");
                        if (listener != null) {
                            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                        }
                    }

                    @Override
                    public void onAdClicked(View view) {
                        DGAdLog.INSTANCE.d("AmazonAdapter", "banner click");
                        if (listener != null) {
                            listener.onAdViewAdClicked();
                        }
                    }

                    @Override
                    public void onAdLeftApplication(View view) {
                        DGAdLog.INSTANCE.d("AmazonAdapter", "banner left application");
                    }

                    @Override
                    public void onAdError(View view) {
                        DGAdLog.INSTANCE.e("AmazonAdapter", "banner error");
                    }

                    @Override
                    public void onAdOpen(View view) {
                        DGAdLog.INSTANCE.d("AmazonAdapter", "banner expanded");
                        if (listener != null) {
                            listener.onAdViewAdExpanded();
                        }
                    }

                    @Override
                    public void onAdClosed(View view) {
                        DGAdLog.INSTANCE.d("AmazonAdapter", "banner close");
                        if (listener != null) {
                            listener.onAdViewAdCollapsed();
                        }
                    }

                    @Override
                    public void onImpressionFired(View view) {
                        DGAdLog.INSTANCE.d("AmazonAdapter", "banner displayed");
                        if (listener != null) {
                            listener.onAdViewAdDisplayed();
                        }
                    }
                });

                // The bid info taken from the response is what the view fetches; fetchAd runs
                // after the listener was given to the constructor, so load events reach MAX.
                String slotUUID = SDKUtilities.getBidInfo(dtbAdResponse);
                adView.fetchAd(slotUUID);
                adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Maps a height to a width and returns the DTBAdSize for the current adUnitId: 90 gives 728 by
     * 90, 250 gives 300 by 250, and any other height, such as 50, becomes 320 by 50.
     */
    private DTBAdSize getAdSize(int height) {
        int width = 0;
        if (LEADERBOARD_HEIGHT == height) {
            width = LEADERBOARD_WIDTH;
        } else if (MEDIUM_RECTANGLE_HEIGHT == height) {
            width = MEDIUM_RECTANGLE_WIDTH;
        } else {
            width = 320;
            height = 50;
        }
        return new DTBAdSize(width, height, adUnitId);
    }
}
