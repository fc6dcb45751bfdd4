/*
 * Process-wide singleton that owns the Volley request queue used for fetches and can track
 * connectivity. getInstance keeps the first Context in the companion's mCtx, and later calls reuse
 * that instance and ignore their argument. startMonitoring registers a DGNetworkReceiver for
 * connectivity broadcasts. onNetworkStatusDidChange refreshes the cached NetworkInfo and hands it
 * to the registered listeners, and stopMonitoring unregisters the receiver and drops every
 * listener.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.melteno.googlead.common.utils.DGAdLog

class DGAdNetwork private constructor(context: Context) {

    private var mReceiver: DGNetworkReceiver? = null
    private var mMonitoring: Boolean = false

    private var mListeners: MutableList<DGAdNetworkListener> = arrayListOf()
    private var mNetworkInfo: NetworkInfo? = null

    private var mRequestQueue: RequestQueue? = null

    /**
     * The queue is created lazily from the application context of the stored Context.
     */
    private val requestQueue: RequestQueue?
        get() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(mCtx!!.applicationContext)
            }
            return mRequestQueue
        }

    /**
     * The system is queried only while no info is cached. A null result, such as when there is no
     * active network, is retried on the next read. A non-null one stays until
     * onNetworkStatusDidChange refreshes it.
     */
    val networkInfo: NetworkInfo?
        get() {
            if (mNetworkInfo == null) {
                updateNetworkInfo()
            }
            return mNetworkInfo
        }

    /**
     * mCtx must be assigned before requestQueue is read, because its getter dereferences mCtx with
     * !!.
     */
    init {
        mCtx = context
        mRequestQueue = requestQueue
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue!!.add(req)
    }

    /**
     * Repeat calls do nothing while monitoring is on and a receiver is registered.
     */
    fun startMonitoring() {
        if (!mMonitoring || mReceiver == null) {
            mMonitoring = true
            mReceiver = DGNetworkReceiver()
            val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            mCtx!!.registerReceiver(mReceiver, filter)
            DGAdLog.d("DGAdNetwork: ", "startMonitoring...")
        }
    }

    /**
     * Listeners are cleared even when no receiver was registered, so they must register again
     * after monitoring restarts.
     */
    fun stopMonitoring() {
        mMonitoring = false
        mListeners.clear()
        if (mReceiver != null) {
            if (mCtx != null) {
                DGAdLog.d("DGAdNetwork: ", "stopMonitoring")
                mCtx!!.unregisterReceiver(mReceiver)
                mReceiver = null
            } else {
                DGAdLog.e("DGAdNetwork: ", "stopMonitoring (Context is null!)")
            }
        }
    }

    fun registerListener(listener: DGAdNetworkListener?) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener)
        }
    }

    fun unRegisterListener(listener: DGAdNetworkListener?) {
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener)
        }
    }

    /**
     * Listeners are iterated over a copy, so one may register or unregister during its callback
     * without disturbing the loop.
     */
    fun onNetworkStatusDidChange() {
        updateNetworkInfo()
        val listeners = mListeners.toList()
        val size = listeners.size
        for (i in 0 until size) {
            listeners[i].onNetworkStatusDidChange(mNetworkInfo)
        }
        DGAdLog.d("DGAdNetwork: onNetworkDidChange:%s", if (null != mNetworkInfo && mNetworkInfo!!.isConnected) "true" else "false")
    }

    private fun _getNetworkInfo(): NetworkInfo? {
        // A SecurityException from the ConnectivityManager, as when the network-state permission
        // is missing, is printed and treated as no network.
        val cm = mCtx!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return try {
            cm.activeNetworkInfo
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        }
    }

    private fun updateNetworkInfo() {
        mNetworkInfo = _getNetworkInfo()
    }

    companion object {

        private var mInstance: DGAdNetwork? = null
        private var mCtx: Context? = null
        @Synchronized
        fun getInstance(context: Context): DGAdNetwork? {
            if (mInstance == null) {
                mInstance = DGAdNetwork(context)
            }
            return mInstance
        }
    }
}
