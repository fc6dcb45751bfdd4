/*
 * A single shared hub that owns the three listener helpers, the optional exception and crypto
 * hooks, and a Handler on the main looper. Each of the helpers and the Handler is built lazily on
 * first access, so all callers share one instance. The exception methods do nothing while
 * exceptionHandler is null.
 */
package com.melteno.googlead.common.utils

import android.os.Handler
import android.os.Looper
import com.melteno.googlead.common.listener.DGAdCryptoHandler
import com.melteno.googlead.common.listener.DGAdExceptionHandler

object DGAdHandler {
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val adManagerListener by lazy {
        DGAdManagerListenerHelper()
    }

    val adRevenueListener by lazy {
        DGAdRevenueListenerHelper()
    }

    val adABTestListener by lazy {
        DGAdABTestListenerHelper()
    }

    var exceptionHandler: DGAdExceptionHandler? = null
    var cryptoHandler: DGAdCryptoHandler? = null

    fun onException(msg: String) {
        onException(Exception(msg))
    }

    fun onException(exception: Exception) {
        exceptionHandler?.onAdException(exception)
    }

    fun setExceptionCustomKey(key: String, value: String) {
        exceptionHandler?.setExceptionCustomKey(key, value)
    }

    /**
     * On the main thread the runnable runs inline and finishes before this returns; from any other
     * thread it is queued on the main looper.
     */
    fun postInMain(runnable: Runnable) {
        if (isInMainThread()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    /**
     * This always queues, even from the main thread, so cancelRunnable can still remove it before
     * it runs.
     */
    fun postInMain(runnable: Runnable, delayTime: Long) {
        handler.postDelayed(runnable, delayTime)
    }

    fun cancelRunnable(runnable: Runnable?) {
        if (runnable == null) return
        handler.removeCallbacks(runnable)
    }

    private fun isInMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
}
