/*
 * A single callback that reports paid ad revenue with the ad's DGAdInfo.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo

interface DGAdRevenueListener {
    fun onAdRevenuePaid(adInfo: DGAdInfo)
}
