/*
 * Initializes the Facebook Audience Network SDK if needed and applies its privacy and debug
 * settings; the banner and interstitial adapters call it before each load.
 */
package com.melteno.tactic.owl.adapter;

import android.content.Context;

import com.melteno.googlead.common.model.DGPrivacySettings;
import com.melteno.googlead.common.model.DataTransferStation;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

/**
 * 输出Facebook的基础设定
 */
public class AdSupports {
    /**
     * Starts true, so the first call applies settings even when the SDK was already initialized;
     * it is cleared after that, so later calls against an initialized SDK return early.
     */
    private static boolean shouldCCPA = true;

    /**
     * 初始化 Facebook SDK
     */
    public static void checkFacebookInit(Context context) {
        if (AudienceNetworkAds.isInitialized(context)) {
            if (!shouldCCPA) {
                return;
            }
        } else {
            AudienceNetworkAds.initialize(context);
        }
        shouldCCPA = false;

        if (!DGPrivacySettings.INSTANCE.isDoNotSell()) {
            AdSettings.setDataProcessingOptions(new String[]{});
        } else {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        }

        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            AdSettings.setTestMode(true);
            AdSettings.turnOnSDKDebugger(context);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
    }
}
