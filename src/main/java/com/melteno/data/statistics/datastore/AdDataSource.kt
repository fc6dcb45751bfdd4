/*
 * Storage contract for ad view and click counts per ad type and level; recording suspends, while
 * counts are read as flows.
 */
package com.melteno.data.statistics.datastore

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import kotlinx.coroutines.flow.Flow

interface AdDataSource {
    suspend fun recordAdViewed(adType: AdType, adLevel: AdLevel)
    fun getAdViewCount(adType: AdType, adLevel: AdLevel): Flow<Int>
    suspend fun recordAdClicked(adType: AdType, adLevel: AdLevel)
    fun getAdClickCount(adType: AdType, adLevel: AdLevel): Flow<Int>
}
