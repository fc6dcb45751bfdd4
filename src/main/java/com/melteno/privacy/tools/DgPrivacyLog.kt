package com.melteno.privacy.tools

import android.util.Log

/**
 * Logger of the privacy module: debug lines only while DgPrivacySetting.isDebug, errors always.
 */
object DgPrivacyLog {
    fun d(tag: String, msg: String) {
        if (DgPrivacySetting.isDebug) Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
