/*
 * Loads and shows a MAX rewarded ad, optionally behind an Amazon bid, and forwards SDK callbacks
 * to a DGAdMaxRewardedVideo.Listener as this wrapper. It adds a started event on display and
 * passes on the user's reward. The SDK object comes from MaxRewardedAd.getInstance on the first
 * loadAd(Activity), and all later loads pass through the private loadAd guards. Hiding or a failed
 * display triggers the next load, a failed load schedules a delayed retry, and loads requested
 * while paused run on resume.
 */
package com.melteno.tactic.owl.base.max;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.melteno.amazonadapter.AmazonHelper;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdLog;

import java.util.concurrent.TimeUnit;

public class DGAdMaxRewardedVideo extends DGAdMaxAd implements MaxRewardedAdListener, MaxAdRevenueListener {

    private MaxRewardedAd rewardedAd;
    /**
     * Either flag makes loadAd return early. isLoaded is cleared only in showAd, and isLoading
     * only in onAdLoaded or onAdLoadFailed.
     */
    private boolean isLoaded = false;
    private boolean isLoading = false;
    /**
     * Set when pause blocked a load; resume clears it and loads.
     */
    private boolean isLoadAdPaused = false;
    /**
     * Consecutive load failures, reset to 0 on success.
     */
    private int retryAttempt = 0;
    private DGAdMaxRewardedVideo.Listener listener;

    public DGAdMaxRewardedVideo(String unitId, String amazonUnitId, double discount, DGAdMaxRewardedVideo.Listener listener) {
        super(unitId, amazonUnitId, discount);
        this.listener = listener;
    }

    @Override
    public boolean hasCached() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void showAd() {
        if (hasCached()) {
            // Cleared first so the reload after hiding or a display failure can proceed.
            isLoaded = false;
            rewardedAd.showAd();
        }
    }

    @Override
    public void loadAd(Activity activity) {
        // With the debugger on and isCloseMaxChannel true, nothing loads.
        if (DataTransferStation.getSettings().isDebuggerEnabled() &&
                DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isCloseMaxChannel", false)) {
            return;
        }
        DGAdLog.INSTANCE.d("DGAdMaxRewardedVideo", "Max 激励开始请求");
        // Later calls skip setup and ignore the activity.
        if (rewardedAd != null) {
            loadAd();
            return;
        }
        rewardedAd = MaxRewardedAd.getInstance(this.unitId, activity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);

        // When an Amazon unit is set, the MAX load waits for the Amazon reward request. Success
        // attaches the response and failure attaches the error as a local extra parameter, then
        // loading starts.
        if (TextUtils.isEmpty(amazonUnitId)) {
            loadAd();
        } else {
            try {
                AmazonHelper.INSTANCE.loadAmazonRewardAd(amazonUnitId, new AmazonHelper.AmazonCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse response) {
                        rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                        DGAdMaxRewardedVideo.this.loadAd();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                        DGAdMaxRewardedVideo.this.loadAd();
                    }
                });
            } catch (Exception e) {
                // A throwing Amazon call still falls back to a plain MAX load before any debug
                // rethrow.
                loadAd();
                if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                    throw new IllegalArgumentException(e);
                }
            }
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
            com.melteno.tactic.owl.base.common.DGAdLog.d("DGAdMaxRewardedVideo loadAd resume!");
            loadAd();
        }
    }

    private void loadAd() {
        if (isLoaded) {
            return;
        }
        if (isLoading) {
            return;
        }
        // A ready SDK ad needs no new load.
        if (rewardedAd.isReady()) {
            return;
        }
        // Deferred while paused; resume replays it through the same guards.
        if (isPaused()) {
            isLoadAdPaused = true;
            com.melteno.tactic.owl.base.common.DGAdLog.d("DGAdMaxRewardedVideo loadAd pause!");
            return;
        }
        com.melteno.tactic.owl.base.common.DGAdLog.d("DGAdMaxRewardedVideo loadAd...");
        if (listener != null) {
            listener.onAdStartLoad(DGAdType.RewardedVideo);
        }
        isLoading = true;
        rewardedAd.loadAd();
    }

    //region Listener
    /************** MaxAdListener **************/

    @Override
    public void onAdLoaded(MaxAd ad) {
        // setMaxAd builds a new adapter and transaction id for this ad.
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
            // Each display reports started right after displayed, to the same listener.
            listener.onRewardedVideoStarted(this);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (listener != null) {
            listener.onAdHidden(this);
        }
        // Rewarded ad is hidden. Pre-load the next ad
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
        isLoading = false;
        retryAttempt++;
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }

        long delayMillis;
        // Attempt 2 uses index 1, which is 20 s with the default intervals. From attempt 5 on the
        // index stays at 4, giving 50 s.
        if (getIntervals().length > 0) {
            int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
            delayMillis = TimeUnit.SECONDS.toMillis(getIntervals()[index]);
        } else {
            // Rewarded ad failed to load
            // We recommend retrying with exponentially higher delays, up to a maximum delay (in this case 64 seconds)
            long delaySeconds = (long) Math.max(6.0, Math.pow(2, Math.min(6, retryAttempt)));
            // Fallback for an empty array: attempt 2 gives 4, lifted to 6 s; attempt 4 gives 16 s;
            // attempt 6 and later give 64 s.
            delayMillis = TimeUnit.SECONDS.toMillis(delaySeconds);
        }

        // Posted on the calling thread's Looper. The retry may still be stopped by the guards, or
        // deferred if paused.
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
        // Rewarded ad failed to display. We recommend loading the next ad
        loadAd();
    }

    /************** MaxRewardedAdListener **************/

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (listener != null) {
            // The reward is passed as the raw MaxReward, together with this wrapper.
            listener.onUserRewarded(this, reward);
        }
    }

    /************** MaxAdRevenueListener **************/

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        if (listener != null) {
            listener.onRevenuePaid(this);
        }
    }
    //endregion

    public interface Listener extends DGAdMaxAd.Listener {

        /**
         * Called from onAdDisplayed, after onAdDisplayed on the listener.
         */
        void onRewardedVideoStarted(DGAdMaxAd ad);

        /**
         * Carries the SDK reward object unchanged.
         */
        void onUserRewarded(DGAdMaxAd ad, MaxReward maxReward);

        void onRewardedVideoCompleted(DGAdMaxAd ad);
    }
}
