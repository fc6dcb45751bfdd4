/*
 * Writes debug, info and error lines to logcat under the caller's tag as given, checking the
 * shared Setting.isLogEnabled flag afresh on every call.
 */
package com.melteno.googlead.common.utils

import android.util.Log
import com.melteno.common.model.config.Setting

/**
 * Toolkit log: writes to logcat only while Setting.isLogEnabled.
 */
object TKLog {
    fun d(tag: String, msg: String) {
        if (Setting.isLogEnabled) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (Setting.isLogEnabled) Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (Setting.isLogEnabled) Log.e(tag, msg)
    }
}
