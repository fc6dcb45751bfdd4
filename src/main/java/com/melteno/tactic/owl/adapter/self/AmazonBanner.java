/*
 * Loads an Amazon banner in two steps. A DTBAdRequest bids for a size chosen from adHeight, and on
 * success a DTBAdView renders the winning bid's markup. The view's events are relayed to the
 * listener set in loadBanner. onInvalidate stops a pending bid, removes and destroys the view, and
 * clears the context and listener; callbacks that check getAdListener then drop their events.
 */
package com.melteno.tactic.owl.adapter.self;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdBannerCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.Map;

public class AmazonBanner extends DGAdBannerCustomEvent {
    public static final int LEADERBOARD_HEIGHT = 90;
    public static final int LEADERBOARD_WIDTH = 728;
    public static final int MEDIUM_RECTANGLE_HEIGHT = 250;
    public static final int MEDIUM_RECTANGLE_WIDTH = 300;

    private Context mContext = null;
    private String mPlacementId = null;
    private DTBAdView mAdView = null;
    private DTBAdRequest mAdLoader = null;

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        // Stays null until loadBanner has read the placement id from extras.
        return mPlacementId;
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        // Set before validation so that a configuration failure can be reported through the
        // listener.
        setAdListener(listener);
        mContext = context;
        // Both keys must be present. Their types are not checked here; the cast below assumes the
        // placement id is a String.
        if (context == null || !extras.containsKey("platform_app_key") ||
                !extras.containsKey("platform_placement_id")) {
            com.melteno.googlead.common.utils.DGAdLog.INSTANCE.e("AmazonBanner", "AmazonBanner extras invalid:" + extras);
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mPlacementId = (String) extras.get("platform_placement_id");

        // Stays 0 when adHeight is absent, and getAdSize turns 0 into 320x50. A present value must
        // be an Integer for the cast to unbox it.
        int nHeight = 0;
        if (extras.containsKey("adHeight")) {
            nHeight = (int) extras.get("adHeight");
        }

        mAdLoader = new DTBAdRequest();
        mAdLoader.putCustomTarget("us_privacy", "1YNN");
        // getAdSize builds the size with mPlacementId, so this must run after the placement id is
        // read.
        mAdLoader.setSizes(getAdSize(nHeight));
        mAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // Cleared on completion so onInvalidate does not stop a request that has already
                // finished. Every bid failure is reported as NO_FILL.
                mAdLoader = null;
                DGAdLog.d("AmazonBanner biding onFailure: %s", adError.getMessage());
                if (null != getAdListener()) {
                    getAdListener().onBannerFailed(DGAdErrorCode.NO_FILL);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                mAdLoader = null;
                // Get the bids information from DTB library
                SDKUtilities.getPricePoint(dtbAdResponse);
                // The listener maps SDK events one to one, with onAdOpen reported as expanded and
                // onAdClosed as collapsed.
                mAdView = new DTBAdView(mContext, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {
                        DGAdLog.d("AmazonBanner onAdLoaded");
                        if (null != getAdListener()) {
                            // Passes the mAdView field, not the callback's view parameter, to the
                            // listener.
                            getAdListener().onBannerLoaded(mAdView);
                        }
                    }

                    @Override
                    public void onAdFailed(View view) {
                        DGAdLog.e("AmazonBanner onAdFailed");
                        if (null != getAdListener()) {
                            getAdListener().onBannerFailed(DGAdErrorCode.UNSPECIFIED);
                        }
                    }

                    @Override
                    public void onAdClicked(View view) {
                        DGAdLog.d("AmazonBanner onAdClicked");
                        if (null != getAdListener()) {
                            getAdListener().onBannerClicked();
                        }
                    }

                    @Override
                    public void onAdLeftApplication(View view) {
                        if (null != getAdListener()) {
                            getAdListener().onLeaveApplication();
                        }
                    }

                    @Override
                    public void onAdOpen(View view) {
                        if (null != getAdListener()) {
                            getAdListener().onBannerExpanded();
                        }
                    }

                    @Override
                    public void onAdClosed(View view) {
                        if (null != getAdListener()) {
                            getAdListener().onBannerCollapsed();
                        }
                    }

                    @Override
                    public void onImpressionFired(View view) {
                        DGAdLog.d("AmazonBanner onImpressionFired");
                        if (null != getAdListener()) {
                            getAdListener().onBannerImpression();
                        }
                    }
                });
                // getBidInfo turns the bid response into ad markup, and fetchAd renders that
                // markup in the view.
                String amAdMarkup = SDKUtilities.getBidInfo(dtbAdResponse);
                mAdView.fetchAd(amAdMarkup);
                mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    @Override
    public void onInvalidate() {
        mContext = null;
        // The listener is cleared before the SDK objects are torn down, so callbacks fired during
        // teardown find no listener.
        setAdListener(null);

        if (null != mAdLoader) {
            mAdLoader.stop();
            mAdLoader = null;
        }

        if (null != mAdView) {
            // The view is detached from its parent before it is destroyed.
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * Only exact heights are recognised: 90 gives 728x90, 250 gives 300x250, and any other value,
     * including 0, gives 320x50. For example, the ixnotia adapter passes 90 for a pad unit and 50
     * for a phone unit.
     */
    private DTBAdSize getAdSize(int nHeight) {
        int widthInPixels = 320;
        int heightInPixels = 50;
        if (LEADERBOARD_HEIGHT == nHeight) {
            widthInPixels = LEADERBOARD_WIDTH;
            heightInPixels = LEADERBOARD_HEIGHT;
        }
        else if (MEDIUM_RECTANGLE_HEIGHT == nHeight) {
            widthInPixels = MEDIUM_RECTANGLE_WIDTH;
            heightInPixels = MEDIUM_RECTANGLE_HEIGHT;
        }

        return new DTBAdSize(widthInPixels, heightInPixels, mPlacementId);
    }
}
