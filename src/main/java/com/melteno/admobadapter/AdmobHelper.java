/*
 * Reaches the Google Mobile Ads objects behind an AppLovin MAX ad by reflection.
 * getAdmobMAXAdapter reads field o of the ad, then field g of that g value, to get the
 * GoogleMediationAdapter. Each of the four typed getters starts from that adapter and reads one of
 * its fields: adView, nativeAd, interstitialAd or rewardedAd. A caught lookup failure prints the
 * stack trace and yields null, and when AppContext reports debug mode it kills the process.
 * Nothing is kept between calls.
 */
package com.melteno.admobadapter;

import android.os.Process;

import com.applovin.impl.mediation.g;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.melteno.common.AppContext;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;

public class AdmobHelper {
    /**
     * Two reflective hops. The ad must be an instance of com.applovin.impl.be for the first
     * Field.get to apply, and the value in its o field is cast to g before g's own g field is
     * read. Returns null when any caught step fails.
     */
    public static GoogleMediationAdapter getAdmobMAXAdapter(MaxAd maxAd) {
        GoogleMediationAdapter adapter = null;
        try {
            // maxAd is com.applovin.impl.be
            Field adHandleField = Class.forName("com.applovin.impl.be").getDeclaredField("o");
            // setAccessible lets get read the field even when it is not visible from this package.
            adHandleField.setAccessible(true);
            g adhandle = (g) adHandleField.get(maxAd);

            Field field_adapter = g.class.getDeclaredField("g");
            field_adapter.setAccessible(true);
            adapter = (GoogleMediationAdapter) field_adapter.get(adhandle);
        }catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e){
            e.printStackTrace();
            // In debug mode a failed lookup ends the app at once instead of letting callers go on
            // with null. Otherwise null is simply returned.
            if(AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        return adapter;
    }
    public static AdView getBannerAdView(MaxAd maxAd) {
        GoogleMediationAdapter adapter = getAdmobMAXAdapter(maxAd);
        AdView result = null;
        try {
            Field field = GoogleMediationAdapter.class.getDeclaredField("adView");
            field.setAccessible(true);
            // The field lookup runs even when the adapter is null, so a missing field still
            // triggers the debug kill. A null adapter itself just yields null. The other three
            // getters follow the same pattern.
            result = adapter == null ? null : (AdView) field.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if(AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        return result;
    }


	public static NativeAd getNativeAd(MaxAd maxAd) {
		GoogleMediationAdapter adapter = getAdmobMAXAdapter(maxAd);
		NativeAd result = null;
		try {
			Field field = GoogleMediationAdapter.class.getDeclaredField("nativeAd");
			field.setAccessible(true);
			result = adapter == null ? null : (NativeAd) field.get(adapter);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
            if(AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
		}
		return result;
	}


	public static InterstitialAd getInterstitialAd(MaxAd maxAd) {
		GoogleMediationAdapter adapter = getAdmobMAXAdapter(maxAd);
		InterstitialAd result = null;
		try {
			Field field = GoogleMediationAdapter.class.getDeclaredField("interstitialAd");
			field.setAccessible(true);
			result = adapter == null ? null : (InterstitialAd) field.get(adapter);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
            if(AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
		}
		return result;
	}
	public static RewardedAd getRewardedAd(MaxAd maxAd) {
		GoogleMediationAdapter adapter = getAdmobMAXAdapter(maxAd);
		RewardedAd result = null;
		try {
			Field field = GoogleMediationAdapter.class.getDeclaredField("rewardedAd");
			field.setAccessible(true);
			result = adapter == null ? null : (RewardedAd) field.get(adapter);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
            if(AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
		}
		return result;
	}
	
}
