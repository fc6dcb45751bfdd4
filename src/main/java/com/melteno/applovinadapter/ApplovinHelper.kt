/*
 * Applies AppLovin logging, privacy and retry settings, then starts SDK initialization and passes
 * the resulting configuration to a SingleResultCallback. Privacy flags come from DGPrivacySettings
 * and verbose logging from DataTransferStation.settings. Every setter runs before initializeSdk is
 * called.
 */
package com.melteno.applovinadapter

import android.content.Context
import android.text.TextUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.melteno.googlead.common.fundation.json.SingleResultCallback
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DataTransferStation

object ApplovinHelper {

    /**
     * Initialize Applovin SDK
     * @param context : context
     * @param disableAutoRetry: Automatic error retry of all ad formats is turned off
     * @param callback : result callback
     */
    fun init(
        context: Context, disableAutoRetry: Boolean,
        callback: SingleResultCallback<AppLovinSdkConfiguration>
    ) {
        val settings = AppLovinSdk.getInstance(context).settings
        settings.setVerboseLogging(DataTransferStation.settings.isDebuggerEnabled)
        // Age restriction, consent and do-not-sell are set before init.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(
            DGPrivacySettings.isAgeRestrictedUser, context
        )
        AppLovinPrivacySettings.setHasUserConsent(DGPrivacySettings.isAgreeGDPR, context)
        AppLovinPrivacySettings.setDoNotSell(DGPrivacySettings.isDoNotSell, context)
        // The mediation provider is fixed to "max" for the shared SDK instance.
        AppLovinSdk.getInstance(context).mediationProvider = "max"
        // When disableAutoRetry is true, each format's label is joined with commas into a single
        // extra parameter, which turns off automatic retry for all eight listed formats.
        if (disableAutoRetry) {
            settings.setExtraParameter(
                "disable_auto_retry_ad_formats", TextUtils.join(
                    ",",
                    arrayOf<String?>(
                        MaxAdFormat.BANNER.getLabel(), MaxAdFormat.MREC.getLabel(), MaxAdFormat.LEADER.getLabel(),
                        MaxAdFormat.INTERSTITIAL.getLabel(), MaxAdFormat.REWARDED.getLabel(),
                        MaxAdFormat.REWARDED_INTERSTITIAL.getLabel(), MaxAdFormat.NATIVE.getLabel(),
                        MaxAdFormat.APP_OPEN.getLabel()
                    )
                )
            )
        }

        // The !! operator throws a NullPointerException inside the completion listener if the SDK
        // supplies a null configuration. In that case callback.onSuccess is never reached.
        AppLovinSdk.initializeSdk(context) { configuration ->
            callback.onSuccess(configuration!!)
        }
    }
}
