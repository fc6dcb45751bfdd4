/*
 * Receives the current NetworkInfo, possibly null, whenever DGAdNetwork reports a connectivity
 * change.
 */
package com.melteno.googlead.common.fundation.json

import android.net.NetworkInfo

interface DGAdNetworkListener {
    fun onNetworkStatusDidChange(networkInfo: NetworkInfo?)
}
