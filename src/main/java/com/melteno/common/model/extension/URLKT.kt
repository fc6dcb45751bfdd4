/*
 * Gives URL a time lookup that blocks the caller with runBlocking on the IO dispatcher, logs at
 * error level under TAG, and returns the local clock's current Date on both the normal and the
 * exception path.
 */
package com.melteno.common.model.extension

import android.content.Context
import android.util.Log
import java.net.URL
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

const val TAG = "URLKT"

/**
 * 获取当前时间。
 *
 * 此函数目前不发起网络请求，只记录日志并返回本地当前时间。
 *
 * @param context 执行网络操作的上下文。
 * @param readTimeout 读取超时时间（毫秒）。
 * @param connectTimeout 连接超时时间（毫秒）。
 * @return 当前时间的Date对象。
 */
fun URL.getNetTime(context: Context, readTimeout: Int, connectTimeout: Int): Date {
    // The calling thread waits here until the block returns its Date.
    return runBlocking(Dispatchers.IO) {
        try {
            Log.e(TAG, "No network connection")
            Date()
        } catch (e: Exception) {
            Log.e(TAG, "getNetTime: $e")
            Date()
        }
    }
}
