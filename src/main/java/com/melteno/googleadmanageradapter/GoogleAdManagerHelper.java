/*
 * Uses reflection on AppLovin MAX internals to recover the Google Ad Manager adapter behind a
 * loaded MaxAd, then reads private fields of that adapter to expose the Google Mobile Ads objects
 * it holds. Callers first get the adapter from getGamMAXAdapter and then pass it to one of the
 * field getters. On every caught failure the stack trace is printed and null is returned, but when
 * AppContext reports a debug build the process is killed first.
 */
package com.melteno.googleadmanageradapter;

import android.os.Process;

import com.applovin.impl.mediation.g;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.melteno.common.AppContext;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;

public class GoogleAdManagerHelper {
    public static GoogleAdManagerMediationAdapter getGamMAXAdapter(MaxAd maxAd) {
        try {
            // Fields are looked up by exact name, so any change to these internal classes surfaces
            // as NoSuchFieldException or ClassNotFoundException in the catch below.
            Field declaredField = Class.forName("com.applovin.impl.be").getDeclaredField("o");
            declaredField.setAccessible(true);
            g adapterWrapper = (g) declaredField.get(maxAd);
            // The second lookup reads field g of the object stored in o, and the result is cast to
            // the Google Ad Manager adapter type.
            Field declaredField2 = g.class.getDeclaredField("g");
            declaredField2.setAccessible(true);
            return (GoogleAdManagerMediationAdapter) declaredField2.get(adapterWrapper);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()) {
                // Killing the process in debug builds makes a broken reflection path fail loudly
                // during development, while release builds only get null.
                Process.killProcess(Process.myPid());
                return null;
            }
            return null;
        }
    }

    public static AdManagerAdView getBannerAdView(GoogleAdManagerMediationAdapter googleAdManagerMediationAdapter) {
        try {
            // The field is resolved before the null check, so a missing field still triggers the
            // debug kill even when the adapter argument is null.
            Field declaredField = GoogleAdManagerMediationAdapter.class.getDeclaredField("adView");
            declaredField.setAccessible(true);
            // A null adapter, which getGamMAXAdapter returns on failure, yields null without
            // reading the field; otherwise the result is the field's current value, which is null
            // if the field is unset.
            return googleAdManagerMediationAdapter == null ? null : (AdManagerAdView) declaredField.get(googleAdManagerMediationAdapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()) {
                Process.killProcess(Process.myPid());
                return null;
            }
            return null;
        }
    }

    public static NativeAd getNativeAd(GoogleAdManagerMediationAdapter googleAdManagerMediationAdapter) {
        try {
            // Follows the same order as getBannerAdView: the field is resolved first, then the
            // adapter null check decides whether it is read.
            Field declaredField = GoogleAdManagerMediationAdapter.class.getDeclaredField("nativeAd");
            declaredField.setAccessible(true);
            return googleAdManagerMediationAdapter == null ? null : (NativeAd) declaredField.get(googleAdManagerMediationAdapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()) {
                Process.killProcess(Process.myPid());
                return null;
            }
            return null;
        }
    }

    public static AdManagerInterstitialAd getInterstitialAd(GoogleAdManagerMediationAdapter googleAdManagerMediationAdapter) {
        try {
            // The interstitial object is read from the adapter's interstitialAd field with the
            // same null and failure handling.
            Field declaredField = GoogleAdManagerMediationAdapter.class.getDeclaredField("interstitialAd");
            declaredField.setAccessible(true);
            return googleAdManagerMediationAdapter == null ? null : (AdManagerInterstitialAd) declaredField.get(googleAdManagerMediationAdapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()) {
                Process.killProcess(Process.myPid());
                return null;
            }
            return null;
        }
    }

    public static RewardedAd getRewardAd(GoogleAdManagerMediationAdapter googleAdManagerMediationAdapter) {
        try {
            // The rewarded object is read from the rewardedAd field, and in release builds a
            // failure again returns null.
            Field declaredField = GoogleAdManagerMediationAdapter.class.getDeclaredField("rewardedAd");
            declaredField.setAccessible(true);
            return googleAdManagerMediationAdapter == null ? null : (RewardedAd) declaredField.get(googleAdManagerMediationAdapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()) {
                Process.killProcess(Process.myPid());
                return null;
            }
            return null;
        }
    }
}
