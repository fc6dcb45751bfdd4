package com.melteno.pubmaticadapter

import android.content.Context
import com.melteno.googlead.common.model.DGPrivacySettings
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.URL

object PubMaticHelper {

    fun initPubMatic(context: Context) {
        val applicationInfo = POBApplicationInfo()
        // If the URL cannot be built, the error is reported, the store URL stays unset, and
        // initialization still continues.
        try {
            applicationInfo.storeURL =
                URL("https://play.google.com/store/apps/details?id=${context.packageName}")
        } catch (e: Exception) {
            DGAdHandler.exceptionHandler?.onAdException(IllegalAccessException("initPubMatic : ${e.message}"))
        }

        // Pass Application Info (built above) to OpenWrap SDK
        OpenWrapSDK.setApplicationInfo(applicationInfo)

        // Disable ssl when settings turn it off
        val settings = DataTransferStation.settings
        // SSL is only ever switched off here and never explicitly on, so the SDK default applies
        // otherwise.
        if (!settings.sslEnable) {
            OpenWrapSDK.setSSLEnabled(false)
        }

        // Set to in app browser
        OpenWrapSDK.setUseInternalBrowser(true)
        // Provide your COPPA flag compliance to OpenWrap SDK
        // 是否禁止出售
        OpenWrapSDK.setCoppa(DGPrivacySettings.isDoNotSell)
    }

}
