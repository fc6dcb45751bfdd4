package com.melteno.googlead.common.utils

import android.util.Log
import com.melteno.googlead.common.model.DataTransferStation

/**
 * Tag and message logger of the ad manager; writes only while DataTransferStation.isLoggingEnabled.
 */
object DGAdLog {

    private const val PREFIX = "DGAd-"

    fun d(tag: String, msg: String) {
        if (DataTransferStation.isLoggingEnabled) Log.d(PREFIX + tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (DataTransferStation.isLoggingEnabled) Log.w(PREFIX + tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (DataTransferStation.isLoggingEnabled) Log.e(PREFIX + tag, msg)
    }
}
