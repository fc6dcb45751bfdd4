/*
 * Fetches the device's advertising ID off the main thread and caches it under gps_adid in the
 * DGAd_Preferences store. After a 3000 ms delay posted through DGAdHandler.postInMain, it passes
 * the ID to InMobi's unified-ID service as the appSpecificUniqueId extra. The upload is skipped
 * without notice if the InMobi SDK is not initialized when the delayed call runs, and nothing
 * retries it. Any exception during the fetch or cache step is printed and ends the task.
 */
package com.melteno.inmobiadapter

import android.content.Context
import android.text.TextUtils
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.inmobi.sdk.InMobiSdk
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import java.util.HashMap
import java.util.concurrent.Executors

object InmobiHelper {

    private const val kPreferences = "DGAd_Preferences"
    private const val kPlayAdId = "gps_adid"


    fun inmobiDataUpload(context: Context) {
        DGAdLog.d("version", "inmobi自家封装版本 : 10.1.4.0.2")
        DGAdLog.d("version", "inmobi版本 : 10.1.4.0")
        // getAdvertisingIdInfo blocks and throws on the main thread, so it runs off it. Each call
        // creates a new single-thread executor, shut down once its task is queued.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                // 获取 gpsId
                val playAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val gpsId = playAdInfo.id
                // A null or empty ID ends the task, so nothing is cached or uploaded.
                if (TextUtils.isEmpty(gpsId)) {
                    return@execute
                }
                val sharedPreference = context.getSharedPreferences(kPreferences, Context.MODE_PRIVATE)
                val oldGpsId = sharedPreference.getString(kPlayAdId, null)
                // Writes only when the ID differs from the cached one; on a first run the cached
                // value is null, so it always writes.
                if (gpsId != oldGpsId) {
                    sharedPreference.edit().putString(kPlayAdId, gpsId).apply()
                }
                // 延后上传数据
                DGAdHandler.postInMain({
                    dataUpload(gpsId)
                }, 3000L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        executor.shutdown()
    }

    private fun dataUpload(gpsId: String) {
        if (!InMobiSdk.isSDKInitialized()) {
            return
        }
        val extras: MutableMap<String, Any> = HashMap()
        extras["appSpecificUniqueId"] = gpsId
        InMobiUnifiedIdService.push(InMobiUserDataModel.Builder().extras(extras).build())
    }

}
