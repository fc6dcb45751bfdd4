/*
 * Loads Facebook Audience Network banners for the DG custom event layer. loadBanner validates the
 * extras, initializes the SDK through AdSupports and maps the requested height to an AdSize. It
 * then replaces any previous AdView and loads the new one, with the bid payload when one is given.
 * This class is the AdView's listener and forwards SDK callbacks, with error codes converted by
 * ConvertError. onInvalidate drops the listener and destroys the view.
 */
package com.melteno.tactic.owl.adapter.facebook;

import android.content.Context;

import com.melteno.tactic.owl.adapter.AdSupports;
import com.melteno.tactic.owl.adapter.ConvertError;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdBannerCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Map;

/**
 * Facebook Banner
 */
public class FacebookBanner extends DGAdBannerCustomEvent implements AdListener {

    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;
    private AdView mAdView = null;

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        // Prefers the id saved by the last loadBanner, then the one in extras, and returns null
        // when neither exists.
        if ((mPlacementId != null) && (!mPlacementId.isEmpty())) {
            return mPlacementId;
        }

        if (extras.containsKey(PLACEMENT_ID_KEY)) {
            return (String) extras.get(PLACEMENT_ID_KEY);
        }

        return null;
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        // The listener is set before validation so the configuration failure below can be reported
        // through getAdListener.
        setAdListener(listener);

        // Requires a context plus the placement id, adWidth and adHeight keys; if anything is
        // missing, it fails with ADAPTER_CONFIGURATION_ERROR before any view is created.
        if ((context == null) || (!extrasAreValid(extras))) {
            if (context == null) {
                DGAdLog.e("FacebookBanner context is null!");
            }

            if (! extrasAreValid(extras)) {
                DGAdLog.e("FacebookBanner extras invalid:%s", extras.toString());
            }

            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String adm = (String) extras.get("bid_payload");
        mPlacementId = (String)extras.get(PLACEMENT_ID_KEY);

        // The casts expect Integer values under these keys; only the height is used to pick the
        // size.
        int width = (int) extras.get("adWidth");
        int height = (int) extras.get("adHeight");

        AdSupports.checkFacebookInit(context);

        // Only heights above the largest Facebook size fail here; smaller heights round up to the
        // next size.
        AdSize adSize = calculateAdSize(width, height);
        if (adSize == null) {
            /* Invalid banner size. */
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Detaches and destroys the previous view so that repeated loads do not leave an old
        // banner behind.
        cleanAdView();
        mAdView = new AdView(context, mPlacementId, adSize);
        DGAdLog.d("FacebookBanner placementId=%s", mAdView.getPlacementId());

        if (adm == null) {
            AdView.AdViewLoadConfig loadAdConfig = mAdView.buildLoadAdConfig().withAdListener(this).build();
            mAdView.loadAd(loadAdConfig);
        } else {
            AdView.AdViewLoadConfig loadAdConfig = mAdView.buildLoadAdConfig().withAdListener(this).withBid(adm).build();
            mAdView.loadAd(loadAdConfig);
        }
    }

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_ID_KEY) &&
                extras.containsKey("adWidth") &&
                extras.containsKey("adHeight");
    }

    /**
     * Picks the smallest size whose height is at least the requested one and ignores width. For
     * example, a height of 60 passes the 50 check and returns BANNER_HEIGHT_90, while 300 returns
     * null.
     */
    private AdSize calculateAdSize(int width, int height) {
        if (height <= AdSize.BANNER_HEIGHT_50.getHeight()) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (height <= AdSize.BANNER_HEIGHT_90.getHeight()) {
            return AdSize.BANNER_HEIGHT_90;
        } else if (height <= AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            return AdSize.RECTANGLE_HEIGHT_250;
        }

        return null;
    }

    private void cleanAdView() {
        if (mAdView != null) {
            // The view is removed from its parent before destroy so the destroyed view does not
            // stay in the layout.
            DGAdUtils.removeView(mAdView);

            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onInvalidate() {
        setAdListener(null);
        cleanAdView();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        DGAdLog.v("FacebookBanner onError:%d", adError.getErrorCode());

        // The null checks matter because onInvalidate sets the listener to null.
        if (getAdListener() != null) {
            getAdListener().onBannerFailed(ConvertError.fromFacebook(adError.getErrorCode()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        DGAdLog.v("FacebookBanner onAdLoaded");
        if (getAdListener() != null) {
            getAdListener().onBannerLoaded(mAdView);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        DGAdLog.v("FacebookBanner onAdClicked");
        if (getAdListener() != null) {
            getAdListener().onBannerClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        DGAdLog.v("FacebookBanner onLoggingImpression");
        if (getAdListener() != null) {
            getAdListener().onBannerImpression();
        }
    }
}
