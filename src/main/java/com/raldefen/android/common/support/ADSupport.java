/*
 * Routes the game's ad requests to the DGAdMediationManager singleton and the cross-promotion
 * interstitial to MeltenoGameShow, holding the activity weakly and the banner container strongly.
 * Placement strings and integer codes are mapped to DGAdType by scanning every enum value, and
 * unmatched input becomes Unknown, which is never shown. initAd installs a remote-config listener
 * that answers the ad SDK's setting lookups from AppConfig's game-function settings before it
 * starts mediation. showBanner and hideBanner move and show or hide the container alongside the
 * mediation's own banner.
 */
package com.raldefen.android.common.support;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdRemoteConfig;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.lang.ref.WeakReference;

/**
 * The ads facade of the game screen: mediation through DGAdMediationManager, the banner in the
 * banner container, and the cross-promotion interstitial through MeltenoGameShow.
 */
public class ADSupport {
    /**
     * Created eagerly, so every caller of getInstance shares the state below.
     */
    private static final ADSupport sInstance = new ADSupport();
    /**
     * Weak so the singleton does not keep a finished activity alive; it starts empty so get()
     * returns null, not an exception, before setContext.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    /**
     * Null until setBannerContentLayout; each banner method checks it and still forwards to
     * mediation when no container is set.
     */
    private RelativeLayout mBannerContentLayout;

    public static ADSupport getInstance() {
        return sInstance;
    }

    public void setContext(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /** The mediation's ad views go into this container. */
    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerContentLayout = layout;
        DGAdUtils.setContentView(layout);
    }

    public void setAdRevenueListener(DGAdRevenueListener listener) {
        DGAdMediationManager.INSTANCE.addAdRevenueListener(listener);
    }

    public void setAdListener(DGAdManagerListener listener) {
        DGAdMediationManager.INSTANCE.addAdManagerListener(listener);
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setDelegate(delegate);
    }

    /** Starts mediation; the ad SDK's remote settings are the game-function settings. */
    public void initAd(Activity activity, DGAdManager adManager, DGAdSettings settings) {
        // Installed before init so the mediation's first setting lookups already resolve through
        // AppConfig.
        DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener() {
            @Override
            public boolean getBoolForKey(String key, boolean defaultValue) {
                return AppConfig.getGameFunctionSetting(activity, key, defaultValue);
            }

            @Override
            public double getDoubleForKey(String key, double defaultValue) {
                // The default is narrowed to float for the lookup, so doubles share the float
                // setting path.
                return AppConfig.getGameFunctionSetting(activity, key, (float) defaultValue);
            }

            @Override
            public int getIntForKey(String key, int defaultValue) {
                // Ints reuse the float lookup: the default goes in as a float and the result is
                // truncated toward zero, so a stored 2.9 yields 2.
                return (int) AppConfig.getGameFunctionSetting(activity, key, (float) defaultValue);
            }

            @Override
            public String getStringForKey(String key, String defaultValue) {
                return AppConfig.getGameFunctionSetting(activity, key, defaultValue);
            }
        });
        DGAdMediationManager.INSTANCE.init(activity, adManager, settings);
    }

    public void hideBanner() {
        // The container is hidden first, and the mediation banner is hidden even when no container
        // was set.
        if (mBannerContentLayout != null) {
            mBannerContentLayout.setVisibility(View.GONE);
        }
        DGAdMediationManager.INSTANCE.hideBanner();
    }

    /** top: at the top of the screen, else at the bottom; centred. */
    public void showBanner(String scene, boolean top) {
        if (mBannerContentLayout != null) {
            // Assumes the container's parent is a RelativeLayout; any other parent's params fail
            // this cast.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBannerContentLayout.getLayoutParams();
            // The opposite rule must go first, because a view with both ALIGN_PARENT_TOP and
            // ALIGN_PARENT_BOTTOM is stretched between them; moving a bottom banner to the top
            // without this would span the screen.
            params.removeRule(top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Setting the params back requests a new layout with the changed rules.
            mBannerContentLayout.setLayoutParams(params);
            mBannerContentLayout.setVisibility(View.VISIBLE);
        }
        // The mediation gets the same top flag before the banner is shown.
        DGAdMediationManager.INSTANCE.setBannerPosition(top);
        DGAdMediationManager.INSTANCE.showAd(scene, DGAdType.Banner, null);
    }

    public void showInterstitialAd(String scene, String placement) {
        // placement is not used; only the scene goes to mediation, with null platforms.
        DGAdMediationManager.INSTANCE.showAd(scene, DGAdType.Interstitial, null);
    }

    public boolean isGameInterstitialAdReady(String scene) {
        // scene is not consulted; readiness is checked per ad type only.
        return DGAdMediationManager.INSTANCE.isAdReady(DGAdType.Interstitial);
    }

    public void showAdWithPlatforms(String placement, String scene, long platforms) {
        // For example "banner" and "Banner" both give DGAdType.Banner, while an unknown string
        // gives Unknown and nothing is shown.
        DGAdType adType = parseAdType(placement);
        // Only makes the container visible; unlike showBanner it does not reposition it.
        if (adType == DGAdType.Banner && mBannerContentLayout != null) {
            mBannerContentLayout.setVisibility(View.VISIBLE);
        }
        if (adType != DGAdType.Unknown) {
            DGAdMediationManager.INSTANCE.showAd(scene, adType, platforms);
        }
    }

    public boolean isAdWithPlatformsReady(String placement, long platforms) {
        DGAdType adType = parseAdType(placement);
        // Short-circuits, so an Unknown placement is never queried and reports not ready.
        return adType != DGAdType.Unknown && DGAdMediationManager.INSTANCE.isAdReady(adType, null, platforms);
    }

    public boolean isRewardVideoReady() {
        return DGAdMediationManager.INSTANCE.isAdReady(DGAdType.RewardedVideo);
    }

    public void showRewardVideo(String scene) {
        DGAdMediationManager.INSTANCE.showAd(scene, DGAdType.RewardedVideo, null);
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial(String scene) {
        MeltenoGameShow.showInterstitial(scene);
    }

    /** By type name ("banner", "interstitial", "rewardedvideo", ...) or enum name, any case. */
    public DGAdType parseAdType(String placement) {
        // Scans in declaration order and returns the first value whose type name or enum name
        // matches; a null placement matches nothing and yields Unknown.
        for (DGAdType type : DGAdType.values()) {
            if (type.getTypeName().equalsIgnoreCase(placement) || type.name().equalsIgnoreCase(placement)) {
                return type;
            }
        }
        return DGAdType.Unknown;
    }

    public DGAdType parseAdType(int adType) {
        for (DGAdType type : DGAdType.values()) {
            // Matches on the numeric value; an int that matches no value gives Unknown.
            if (type.getValue() == adType) {
                return type;
            }
        }
        return DGAdType.Unknown;
    }

    /** The banner's height in pixels. */
    public float getAdHeight() {
        Activity activity = mActivity.get();
        // 0 when no activity was set or it has been garbage collected.
        return activity != null ? DGAdMediationManager.INSTANCE.getBannerSize(activity).y : 0;
    }
}
