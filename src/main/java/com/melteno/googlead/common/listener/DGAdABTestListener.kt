/*
 * Receives a DGAdInfo through a single A/B test callback method.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo

interface DGAdABTestListener {
    fun onABTestCallback(adInfo: DGAdInfo)
}
