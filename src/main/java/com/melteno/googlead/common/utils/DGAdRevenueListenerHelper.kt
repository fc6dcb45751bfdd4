/*
 * Keeps revenue listeners and passes each paid-revenue DGAdInfo to all of them, in the order they
 * were added; the list is created on first access.
 */
package com.melteno.googlead.common.utils

import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.model.DGAdInfo

class DGAdRevenueListenerHelper internal constructor() {
    val list: ArrayList<DGAdRevenueListener> by lazy { ArrayList() }

    fun add(dgAdManagerListener: DGAdRevenueListener) {
        list.add(dgAdManagerListener)
    }

    fun onAdRevenuePaid(adInfo: DGAdInfo) {
        list.forEach { it.onAdRevenuePaid(adInfo) }
    }
}
