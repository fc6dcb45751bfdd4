// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// the remote "game function settings", from their defaults or from the local JSON file named by the
// system property "diguogameshow.settings"; the listener hears when they are cached.
package com.degoo.diguogameshow;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class AppConfig {
    public interface Listener {
        void onAppConfigDidCache(boolean success);
    }

    private static JSONObject sSettings;
    private static Listener sListener;

    public static synchronized void setListener(Listener listener) {
        sListener = listener;
    }

    /** Reads the settings file again; false (defaults kept) when there is none or it can't be read. */
    static boolean cache() {
        JSONObject settings = null;
        String path = System.getProperty("diguogameshow.settings");
        try {
            if (path != null) {
                settings = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            android.util.Log.w("AppConfig", "settings not read: " + e);
        }
        Listener listener;
        synchronized (AppConfig.class) {
            sSettings = settings != null ? settings : new JSONObject();
            listener = sListener;
        }
        if (listener != null) {
            listener.onAppConfigDidCache(settings != null);
        }
        return settings != null;
    }

    private static synchronized JSONObject settings() {
        if (sSettings == null) {
            cache();
        }
        return sSettings;
    }

    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        return settings().optBoolean(key, defaultValue);
    }

    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        return (float) settings().optDouble(key, defaultValue);
    }

    public static String getGameFunctionSetting(Context context, String key, String defaultValue) {
        return settings().optString(key, defaultValue);
    }

    public static boolean getIsLocalCBInterstititial() {
        return getGameFunctionSetting(null, "local_cb_interstitial", false);
    }

    public static float getTARate(Context context) {
        return getGameFunctionSetting(context, "ta_rate", 100.0f);
    }

    public static boolean isTAOn(Context context, String countryCode) {
        String off = getGameFunctionSetting(context, "ta_off_countries", "");
        return TextUtils.isEmpty(countryCode) || !Arrays.asList(off.toUpperCase().split(",")).contains(countryCode.toUpperCase());
    }
}
