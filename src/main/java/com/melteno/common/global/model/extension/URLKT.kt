/*
 * Declares the shared log tag and URL.getNetTime. That function blocks the caller on the IO
 * dispatcher and returns the device's current Date, ignoring the URL, the context and both
 * timeouts.
 */
package com.melteno.common.global.model.extension

import android.content.Context
import android.util.Log
import java.net.URL
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

const val TAG = "GlobalTrack"

// No network lookup is made; the local time is always returned.
@Throws(InterruptedException::class)
fun URL.getNetTime(context: Context, readTimeout: Int, connectTimeout: Int): Date =
    runBlocking(Dispatchers.IO) {
        try {
            // An error-level message is logged on every call, even though nothing has failed.
            Log.e(TAG, "No network connection")
            Date()
        } catch (e: Exception) {
            Log.e(TAG, "getNetTime: $e")
            Date()
        }
    }
