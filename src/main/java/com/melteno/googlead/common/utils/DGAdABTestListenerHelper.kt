/*
 * Keeps a list of A/B test listeners and forwards each non-null ad info to all of them, in the
 * order they were added.
 */
package com.melteno.googlead.common.utils

import com.melteno.googlead.common.listener.DGAdABTestListener
import com.melteno.googlead.common.model.DGAdInfo

class DGAdABTestListenerHelper internal constructor() {
    val list: ArrayList<DGAdABTestListener> by lazy { ArrayList() }

    fun add(dgAdABTestListener: DGAdABTestListener) {
        list.add(dgAdABTestListener)
    }

    fun onABTestCallback(adInfo: DGAdInfo?) {
        if (adInfo == null) return
        list.forEach {
            it.onABTestCallback(adInfo)
        }
    }
}
