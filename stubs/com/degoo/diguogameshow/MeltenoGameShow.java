// Stand-in for the maker's cross-promotion, IP-lookup and remote-settings SDK (its servers can't be had):
// cross-promotion is a plain ad service: a cached interstitial is ready a moment after it is asked for;
// shown, it is displayed and then closed, in that order, with the promoted app of the settings
// (dcb_adjust_tracker, dcb_adjust_creative). Pending values are kept.
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeltenoGameShow {
    private static final long DELAY_MS = 300;
    public static final Map<String, String> pendingValues = new ConcurrentHashMap<>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static Context sContext;
    private static MeltenoGameShowDelegate sDelegate;
    private static boolean sInited;
    private static boolean sPaused;
    private static boolean sInterstitialEnabled = true;
    private static boolean sInterstitialReady;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setDelegate(MeltenoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    public static void start() {
        sInited = true;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static void pending(String key, String value) {
        if (key != null && value != null) {
            pendingValues.put(key, value);
        }
    }

    public static void cacheAppConfig() {
        AppConfig.cache();
    }

    public static void setInterstitialEnable(boolean enable) {
        sInterstitialEnabled = enable;
    }

    public static void cacheInterstitial() {
        if (sInited && sInterstitialEnabled) {
            sMain.postDelayed(() -> sInterstitialReady = true, DELAY_MS);
        }
    }

    public static boolean hasInterstitial() {
        return sInterstitialEnabled && sInterstitialReady && !sPaused;
    }

    public static void showInterstitial(final String scene) {
        final MeltenoGameShowDelegate delegate = sDelegate;
        if (!hasInterstitial() || delegate == null || !delegate.shouldDisplayInterstitial()) {
            return;
        }
        sInterstitialReady = false;
        FGAppItem item = new FGAppItem();
        item.adjust_tracker = AppConfig.getGameFunctionSetting(sContext, "dcb_adjust_tracker", "");
        item.adjust_creative = AppConfig.getGameFunctionSetting(sContext, "dcb_adjust_creative", "");
        delegate.didDisplayInterstitial(scene, item);
        sMain.postDelayed(delegate::didCloseInterstitial, DELAY_MS);
    }

    public static void onPause() {
        sPaused = true;
    }

    public static void onResume() {
        sPaused = false;
    }
}
