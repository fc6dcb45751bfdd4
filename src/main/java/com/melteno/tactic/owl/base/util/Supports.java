/*
 * Maps AppLovin MAX ads onto the DG ad model and starts the ad SDKs. MaxAd objects become a
 * DGAdType, a DGAdPlatform and a DGAdGrade, the grade by comparing the ad's eCPM with floor prices
 * from DGAdConfig. init starts each optional mediation helper by reflection and then initAdmob.
 * initMAX starts MAX separately and reports the country code to the single static Listener
 * registered through setListener. initAdmob casts its Context to Activity.
 */
package com.melteno.tactic.owl.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melteno.applovinadapter.ApplovinHelper;
import com.melteno.googlead.common.fundation.json.SingleResultCallback;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DGPrivacySettings;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googlead.common.utils.DGAdUtil;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class Supports {
    public interface Listener {
        void onMaxInitialized(String countryCode);
    }
    /**
     * Key looked up in DGAdUtils' shared preferences file; this class only reads it.
     */
    private static final String kPlayAdId = "gps_adid";
    private static Listener listener;
    public static DGAdType getAdType(MaxAd ad) {
        // BANNER and LEADER both map to Banner; any format not listed here, such as MREC, becomes
        // Unknown.
        if(ad.getFormat() == MaxAdFormat.BANNER || ad.getFormat() == MaxAdFormat.LEADER ) {
            return DGAdType.Banner;
        } else if( ad.getFormat() == MaxAdFormat.INTERSTITIAL ) {
            return DGAdType.Interstitial;
        }  else if( ad.getFormat() == MaxAdFormat.REWARDED ) {
            return DGAdType.RewardedVideo;
        }else if( ad.getFormat() == MaxAdFormat.NATIVE ) {
            return DGAdType.Native;
        }
        return DGAdType.Unknown;
    }


    public static DGAdPlatform getAdPlatform(MaxAd ad) {
        // An unrecognised network name is reported through the exception handler and then treated
        // as AppLovin, so callers never get Unknown from here.
        final DGAdPlatform platform = DGAdUtil.stringToPlatform( ad.getNetworkName() );
        if ( DGAdPlatform.Unknown != platform ) {

            return platform;
        }
            DGAdHandler.INSTANCE.onException(String.format("unknown network:%s", ad.getNetworkName()));
        return DGAdPlatform.AppLovin;
    }

    public static DGAdGrade getGrade(MaxAd ad) {
        if(ad!=null) {
            DGAdType type = getAdType(ad);
            // Per-impression revenue is scaled to eCPM before comparing with the floors. Revenue
            // 0.004 gives price 4: that is High if the High floor for this type is at most 4,
            // otherwise Middle if the Middle floor is at most 4, otherwise Low.
            double price = ad.getRevenue() * 1000;
            if(price>= DGAdConfig.getInstance().getFloorPrice(type, DGAdGrade.High))
                return DGAdGrade.High;
            if(price>= DGAdConfig.getInstance().getFloorPrice(type, DGAdGrade.Middle))
                return DGAdGrade.Middle;
        } else {
            // A null ad fails the state check and, if that check returns, falls through to Low.
            DGAdAssert.checkState( false );
        }
        return DGAdGrade.Low;
    }

    public static void init(Context ctx, String amazonAppKey) {
        // Each helper is found by class name and its static INSTANCE field. A module absent from
        // the build only raises an exception inside its own try, which goes to the exception
        // handler when one is set, and the remaining helpers still run.
        try {
            Class<?> clazz = Class.forName("com.melteno.bigmediationcombine.DGBigMediationHelper");
            Field field = clazz.getDeclaredField("INSTANCE");
            Object obj =  field.get(null);
            Method method = clazz.getMethod("init");
            method.invoke(obj);
        } catch (Exception e){
            if ( DGAdHandler.INSTANCE.getExceptionHandler() != null ) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException( e );
            }
        }
        try {
            Class<?> clazz = Class.forName("com.melteno.middlemediationcombine.DGMiddleMediationHelper");
            Field field = clazz.getDeclaredField("INSTANCE");
            Object obj =  field.get(null);
            // This helper alone takes arguments: the context and the key passed into init.
            Method method = clazz.getMethod("init", Context.class, String.class);
            method.invoke(obj, ctx, amazonAppKey);
        } catch (Exception e){
            if ( DGAdHandler.INSTANCE.getExceptionHandler() != null ) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException( e );
            }
        }
        try {
            Class<?> clazz = Class.forName("com.melteno.lowmediationcombine.DGLowMediationHelper");
            Field field = clazz.getDeclaredField("INSTANCE");
            Object obj =  field.get(null);
            Method method = clazz.getMethod("init");
            method.invoke(obj);
        } catch (Exception e){
            if ( DGAdHandler.INSTANCE.getExceptionHandler() != null ) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException( e );
            }
        }

        try {
            Class<?> clazz = Class.forName("com.melteno.russiamediationcombine.DGRussiaMediationHelper");
            Field field = clazz.getDeclaredField("INSTANCE");
            Object obj =  field.get(null);
            Method method = clazz.getMethod("init");
            method.invoke(obj);
        } catch (Exception e){
            if ( DGAdHandler.INSTANCE.getExceptionHandler() != null ) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException( e );
            }
        }

        try {
            Class<?> clazz = Class.forName("com.melteno.inmobiadapter.InmobiHelper");
            Field field = clazz.getDeclaredField("INSTANCE");
            Object obj =  field.get(null);
            // This helper is given the context and is called through a data-upload method rather
            // than init.
            Method method = clazz.getMethod("inmobiDataUpload", Context.class);
            method.invoke(obj, ctx);
        } catch (Exception e){
            if ( DGAdHandler.INSTANCE.getExceptionHandler() != null ) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException( e );
            }
        }
        // Google Mobile Ads starts last, after every reflective helper has been attempted, using
        // the current GDPR agreement flag.
        initAdmob(ctx, DGPrivacySettings.INSTANCE.isAgreeGDPR());
    }

    public static void initMAX(Context ctx, boolean disableAutoRetry) {
       // On success the MAX country code goes to the listener set by setListener, if any; a
       // listener set afterwards misses it, and failures are ignored.
       ApplovinHelper.INSTANCE.init(ctx, disableAutoRetry, new SingleResultCallback<AppLovinSdkConfiguration>() {
            @Override
            public void onSuccess(AppLovinSdkConfiguration value) {
                if ( listener != null ) {
                    listener.onMaxInitialized ( value.getCountryCode() );
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void initAdmob(final Context ctx, boolean gdpr) {

        // ctx must be an Activity. One fixed privacy string is stored for gdpr true and another
        // for false, in that Activity's own preferences. commit writes it synchronously before
        // MobileAds.initialize runs.
        SharedPreferences preferences = ((Activity) ctx).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(gdpr){
            editor.putString("IABUSPrivacy_String","1YNN");
        } else {
            editor.putString("IABUSPrivacy_String","1YYN");
        }
        editor.commit();
        try {
            // Initialization errors are only logged, so test-device setup below still runs.
            MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    DGAdLog.d("MobileAds onInitializationComplete");
                }
            });
        }catch (Exception e) {
            DGAdLog.d("MobileAds initialize fail");
        }
        if(DataTransferStation.INSTANCE.isTestAdEnabled()){
            // In test mode the Android ID is hashed with DGAdUtil.md5, upper-cased and registered
            // as the only test device id; an empty hash skips registration.
            String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            final String deviceId = DGAdUtil.md5(android_id);
            if(!TextUtils.isEmpty(deviceId)) {
                List<String> testDeviceIds = Arrays.asList(deviceId.toUpperCase());
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }
        }
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String getAdvertisingId(){
        return DGAdUtils.getSharedPreferences().getString(kPlayAdId, null);
    }

    public static boolean checkGooglePlayServices(final Activity activity) {
        GoogleApiAvailabilityLight instance = GoogleApiAvailabilityLight.getInstance();
        int result;
        if(instance != null) {
            try {
                // A result of 0 returns true. Any result other than 0 or 2 returns false with no
                // dialog, and only 2 reaches the dialog below.
                result = instance.isGooglePlayServicesAvailable(activity);
                if (result == 0) {
                    return true;
                }
                if (2 != result) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }
            // The dialog cannot be cancelled; OK starts the resolution intent when one exists. The
            // method still returns false, and no dialog is shown if the activity is finishing.
            final Intent intent = instance.getErrorResolutionIntent(activity, result, "");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(instance.getErrorString(result));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
                    if (intent == null) {
                        return;
                    }
                    activity.startActivityForResult(intent, 1000);
                }
            });
            builder.setCancelable(false);

            if (!activity.isFinishing()) {
                builder.show();
            }
        }
        return false;
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public static void setListener(Listener listener) {
        Supports.listener = listener;
    }
}
