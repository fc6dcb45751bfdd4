// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// the IP query always answers onIP, with the country from the system property "diguogameshow.country"
// (success) or else the device locale (no success); tracking URLs are recorded, not sent.
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeltenoSta {
    public static final String PLATFORM_AMAZON = "amazon";
    public static final String PLATFORM_GETAPPS = "getapps";
    public static final List<String> forwardedUrls = new CopyOnWriteArrayList<>();
    private static MeltenoStaListener sListener;
    private static String sCountryCode;

    public static void setListener(MeltenoStaListener listener) {
        sListener = listener;
    }

    public static void queryIP() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String country = System.getProperty("diguogameshow.country");
            boolean success = country != null;
            sCountryCode = success ? country.toUpperCase() : FGHelper.getCountryCode();
            if (sListener != null) {
                sListener.onIP("", sCountryCode, success);
            }
        });
    }

    public static String getCountryCode() {
        return sCountryCode != null ? sCountryCode : FGHelper.getCountryCode();
    }

    public static boolean isTAOn() {
        return AppConfig.isTAOn(null, getCountryCode());
    }

    public static void forwardHttpGet(String url) {
        forwardedUrls.add(url);
        Log.d("MeltenoSta", "GET " + url);
    }
}
