/*
 * Routes a platform and ad type to the banner, interstitial or rewarded-video factory. It uses
 * that factory both to find the adapter class name and to check that the class is present.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;

public class DGAdFactory {
    public static boolean isAdSupported(DGAdPlatform platform, DGAdType adType) {
        String platformClassName = getPlatformClassName(platform, adType);
        if (platformClassName != null) {
            return isImplemented(platformClassName, adType);
        }

        return false;
    }

    public static String getPlatformClassName(DGAdPlatform platform, DGAdType adType) {
        String className = null;

        // Banner, Hbanner and Bbanner all go to the banner factory. Of the other types only
        // Interstitial and RewardedVideo are mapped, so any other type leaves the name null and
        // isAdSupported returns false.
        if (DGAdType.Banner != adType && DGAdType.Hbanner != adType && DGAdType.Bbanner != adType) {
            if (DGAdType.Interstitial == adType) {
                className = DGAdInterstitialFactory.getClassName(platform);
            } else if (DGAdType.RewardedVideo == adType) {
                className = DGAdRewardedVideoFactory.getClassName(platform);
            }
        } else {
            className = DGAdBannerFactory.getClassName(platform);
        }

        return className;
    }

    public static boolean isImplemented(String className, DGAdType adType) {
        boolean isImplemented = false;
        // Mirrors the routing in getPlatformClassName, so the presence check uses the same
        // factory, with its cache and superclass, that produced the name. An unmapped type gives
        // false.
        if (DGAdType.Banner != adType && DGAdType.Hbanner != adType && DGAdType.Bbanner != adType) {
            if (DGAdType.Interstitial == adType) {
                isImplemented = DGAdInterstitialFactory.isImplemented(className);
            } else if (DGAdType.RewardedVideo == adType) {
                isImplemented = DGAdRewardedVideoFactory.isImplemented(className);
            }
        } else {
            isImplemented = DGAdBannerFactory.isImplemented(className);
        }

        return isImplemented;
    }
}
