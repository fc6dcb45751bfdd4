/*
 * Implements RemoteConfig.Impl on top of Firebase Remote Config. fetch sets a timeout and runs
 * fetchAndActivate, then records the outcome in two static flags that it hands to the caller's
 * callback. The instance getters read Firebase directly and log the value when logging is enabled.
 * The static getters with defaults prefix the key with the track app id and read through
 * RemoteConfig. They return the caller's default until a fetch has succeeded, so fetch must finish
 * successfully before they return remote values.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.util.Util;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenbevio.melteno.RemoteConfig;

public class DGFirebaseRemoteConfig implements RemoteConfig.Impl {
    /**
     * Shared between the fetch callback and the static getters, and false until a fetch completes.
     * When a later fetch fails, isUpdate keeps its earlier value.
     */
    private static boolean isSuccessful = false;
    private static boolean isUpdate = false;

    /**
     * Gives an empty string when the meta-data entry is missing, so prefixed keys then begin with
     * "_".
     */
    public static String getTrackAppId() {
        String appId = Util.getMetaData("MeltenoTrack_App_ID");
        return null == appId ? "" : appId;
    }

    @Override
    public String getAppId() {
        return getTrackAppId();
    }

    @Override
    public void fetch(Activity activity, RemoteConfig.OnCompleteListener onCompleteListener) {
        // The 20-second fetch timeout always applies. The one-hour minimum fetch interval is set
        // only in debug builds; other builds keep the library default.
        long fetchTimeOutInSeconds = 20;
        long minimumFetchIntervalInSeconds = 3600;
        final FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(fetchTimeOutInSeconds);
        boolean isDebug = AppContext.getInstance().isDebug();
        if (isDebug) {
            configSettingsBuilder.setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds);
        }

        final FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

        // Registered with the activity, so the library drops this listener when that activity
        // stops. If that happens first, onCompleteListener is never called.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, task -> {
            isSuccessful = task.isSuccessful();
            if (isSuccessful) {
                try {
                    // fetchAndActivate yields true when this call activated newly fetched values
                    // and false when nothing new was activated.
                    isUpdate = task.getResult().booleanValue();
                } catch (Exception ex) {
                    isUpdate = false;
                }
            }
            onCompleteListener.onComplete(isSuccessful, isUpdate);
        });
    }

    @Override
    public boolean getBoolean(String key) {
        boolean val = FirebaseRemoteConfig.getInstance().getBoolean(key);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseRemoteConfig", "bool key:" + key + " value:" + val);
        }
        return val;
    }

    @Override
    public double getDouble(String key) {
        double val = FirebaseRemoteConfig.getInstance().getDouble(key);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseRemoteConfig", "double key:" + key + " value:" + val);
        }
        return val;
    }

    @Override
    public long getLong(String key) {
        long val = FirebaseRemoteConfig.getInstance().getLong(key);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseRemoteConfig", "long key:" + key + " value:" + val);
        }
        return val;
    }

    @Override
    public String getString(String key) {
        String val = FirebaseRemoteConfig.getInstance().getString(key);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseRemoteConfig", "string key:" + key + " value:" + val);
        }
        return val;
    }

    public static boolean getBoolean(String key, boolean def) {
        if (null == key) {
            return def;
        }
        // For example, track app id "abc" and key "ads_on" read the remote key "abc_ads_on". def
        // is returned until a fetch has succeeded.
        final String _key = String.format("%s_%s", getTrackAppId(), key);
        boolean val;
        if (isSuccessful) {
            val = RemoteConfig.getBoolean(_key);
        } else {
            val = def;
        }
        return val;
    }

    public static long getLong(String key, long def) {
        if (null == key) {
            return def;
        }
        long val;
        final String _key = String.format("%s_%s", getTrackAppId(), key);
        if (isSuccessful) {
            val = RemoteConfig.getLong(_key);
        } else {
            val = def;
        }
        return val;
    }

    public static double getDouble(String key, double def) {
        if (null == key) {
            return def;
        }

        double val;
        final String _key = String.format("%s_%s", getTrackAppId(), key);
        if (isSuccessful) {
            val = RemoteConfig.getDouble(_key);
        } else {
            val = def;
        }
        return val;
    }

    public static String getString(String key, String def) {
        // A null key or a null default gives "" rather than def.
        if (null == key || null == def) {
            return "";
        }

        String val;
        final String _key = String.format("%s_%s", getTrackAppId(), key);
        if (isSuccessful) {
            val = RemoteConfig.getString(_key);
        } else {
            val = def;
        }
        return val;
    }
}
