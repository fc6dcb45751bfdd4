// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// device ids (the Play advertising id from the system property "diguogameshow.gaid", the Android id from
// the system settings), the SIM or locale country and the user agent.
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class FGHelper {
    private static FGHelperDelegate sDelegate;
    private static String sIdfa;

    public static void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    public static void getGoogleAdId(Context context, final FGOnDeviceIdsRead callback) {
        final String id = System.getProperty("diguogameshow.gaid");
        new Handler(Looper.getMainLooper()).post(() -> callback.onGoogleAdIdRead(id));
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = tm != null ? tm.getSimCountryIso() : null;
        return !TextUtils.isEmpty(sim) ? sim.toUpperCase(Locale.US) : getCountryCode();
    }

    public static String getSSAID(Context context) {
        return context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public static void setIDFA(String idfa) {
        sIdfa = idfa;
    }
}
