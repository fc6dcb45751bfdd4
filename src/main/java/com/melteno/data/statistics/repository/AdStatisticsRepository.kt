/*
 * Non-suspending contract for recording ad views and clicks per type and level and observing their
 * counts as flows.
 */
package com.melteno.data.statistics.repository

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import kotlinx.coroutines.flow.Flow

interface AdStatisticsRepository {
    fun recordAdViewed(adType: AdType, adLevel: AdLevel)
    fun getAdViewCount(adType: AdType, adLevel: AdLevel): Flow<Int>
    fun getAdClickCount(adType: AdType, adLevel: AdLevel): Flow<Int>
    fun recordAdClicked(adType: AdType, adLevel: AdLevel)
}
