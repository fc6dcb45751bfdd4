/*
 * Loads and shows a MAX interstitial, optionally behind an Amazon bid, and forwards every SDK
 * callback to a DGAdMaxAd.Listener as this wrapper. loadAd(Activity) creates the SDK object once,
 * and later calls go straight to the private loadAd, whose guards drop duplicate loads and defer
 * them while paused. Hiding the ad or a failed display starts the next load. A failed load posts a
 * retry whose delay grows with retryAttempt.
 */
package com.melteno.tactic.owl.base.max;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.melteno.amazonadapter.AmazonHelper;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdLog;

import java.util.concurrent.TimeUnit;

public class DGAdMaxInterstitial extends DGAdMaxAd implements MaxAdListener, MaxAdRevenueListener {

    private MaxInterstitialAd interstitialAd;
    /**
     * Failed loads since the last success; reset in onAdLoaded.
     */
    private int retryAttempt = 0;
    /**
     * Either flag makes loadAd return early. isLoaded is cleared only by showAd, and isLoading
     * only by the two load callbacks.
     */
    private boolean isLoaded = false;
    private boolean isLoading = false;
    /**
     * Records a load skipped while paused, so resume can replay it.
     */
    private boolean isLoadAdPaused = false;
    private DGAdMaxAd.Listener listener;
    private boolean isVideoFormat;

    public DGAdMaxInterstitial(String unitId, String amazonUnitId, boolean isVideoFormat, double discount, DGAdMaxAd.Listener listener) {
        super(unitId, amazonUnitId, discount);
        this.listener = listener;
        this.isVideoFormat = isVideoFormat;
    }

    @Override
    public boolean hasCached() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void showAd() {
        if (hasCached()) {
            // Cleared before showing so the reload from onAdHidden or onAdDisplayFailed is not
            // blocked.
            isLoaded = false;
            interstitialAd.showAd();
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        if (isLoadAdPaused) {
            isLoadAdPaused = false;
            com.melteno.tactic.owl.base.common.DGAdLog.d("DGAdMaxInterstitial loadAd resume!");
            loadAd();
        }
    }

    @Override
    public void loadAd(Activity activity) {
        // With the debugger enabled and isCloseMaxChannel set, no load starts at all.
        if (DataTransferStation.getSettings().isDebuggerEnabled() &&
                DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isCloseMaxChannel", false)) {
            return;
        }
        DGAdLog.INSTANCE.d("DGAdMaxInterstitial", "Max 插屏开始请求");
        // A second call reuses the SDK object and ignores the activity.
        if (interstitialAd != null) {
            loadAd();
            return;
        }
        interstitialAd = new MaxInterstitialAd(this.unitId, activity);
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);

        // Without an Amazon unit the MAX load starts at once. Otherwise it waits for the Amazon
        // result, and either the response or the error is attached as a local extra parameter
        // before loading.
        if (TextUtils.isEmpty(amazonUnitId)) {
            loadAd();
        } else {
            try {
                AmazonHelper.INSTANCE.loadAmazonInterstitialAd(amazonUnitId, isVideoFormat, new AmazonHelper.AmazonCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse response) {
                        interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                        DGAdMaxInterstitial.this.loadAd();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        DGAdMaxInterstitial.this.loadAd();
                    }
                });
            } catch (Exception e) {
                // If the Amazon request throws, the MAX load still starts without Amazon data.
                // Only with the debugger enabled is the exception rethrown afterwards.
                loadAd();
                if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    private void loadAd() {
        // Guards return silently: an ad already held, a request in flight, or an SDK ad already
        // ready.
        if (isLoaded) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (interstitialAd.isReady()) {
            return;
        }
        // While paused, the load is only noted, and resume replays it.
        if (isPaused()) {
            isLoadAdPaused = true;
            com.melteno.tactic.owl.base.common.DGAdLog.d("DGAdMaxInterstitial loadAd pause!");
            return;
        }
        com.melteno.tactic.owl.base.common.DGAdLog.d("DGAdMaxInterstitial loadAd...");
        if (listener != null) {
            listener.onAdStartLoad(DGAdType.Interstitial);
        }
        isLoading = true;
        interstitialAd.loadAd();
    }

    //region Listener
    /************** MaxAdListener **************/

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Each loaded ad gets a fresh adapter and transaction id through setMaxAd.
        setMaxAd(ad);
        isLoaded = true;
        isLoading = false;
        // Reset retry attempt
        retryAttempt = 0;

        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (listener != null) {
            listener.onAdHidden(this);
        }
        // Interstitial Ad is hidden. Pre-load the next ad
        loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        retryAttempt++;
        isLoading = false;
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
        long delayMillis;
        // Attempt n uses interval n-1, held at the last entry. With the defaults, attempt 1 waits
        // 10 s and attempt 7 waits 50 s.
        if (getIntervals().length > 0) {
            int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
            delayMillis = TimeUnit.SECONDS.toMillis(getIntervals()[index]);
        } else {
            // Interstitial ad failed to load
            // We recommend retrying with exponentially higher delays, up to a maximum delay (in this case 64 seconds)
            long delaySeconds = (long) Math.max(6.0, Math.pow(2, Math.min(6, retryAttempt)));
            // Only for an empty config array: attempt 1 gives 2, raised to the 6 s floor; attempt
            // 3 gives 8 s; attempt 9 is capped at 64 s.
            delayMillis = TimeUnit.SECONDS.toMillis(delaySeconds);
        }

        // The Handler uses the calling thread's Looper. The retry passes the same guards, so a
        // pause at that moment defers it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (listener != null) {
            listener.onAdDisplayFailed(this, error);
        }
        // Interstitial ad failed to display. We recommend loading the next ad
        loadAd();
    }

    /************** MaxAdRevenueListener **************/

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        if (listener != null) {
            listener.onRevenuePaid(this);
        }
    }
    //endregion
}
