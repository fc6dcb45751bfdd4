package com.melteno.googlead.common.fundation.json

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered by DGAdNetwork.startMonitoring for connectivity changes; tells DGAdNetwork of each one.
 */
class DGNetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        DGAdNetwork.getInstance(context)?.onNetworkStatusDidChange()
    }
}
