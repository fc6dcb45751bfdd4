/*
 * Implements AdStatisticsRepository on top of AdDataSource. View and click recording runs as
 * coroutines launched on ioDispatcher inside the supplied scope. Count queries hand back the data
 * source's flows unchanged.
 */
package com.melteno.data.statistics.repository

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.datastore.AdDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class DataStoreAdStatisticsRepository(
    private val adStatisticsDataSource: AdDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) : AdStatisticsRepository {
    override fun recordAdViewed(
        adType: AdType,
        adLevel: AdLevel,
    ) {
        // This is fire-and-forget: the call returns before the write finishes, so a count read
        // right afterwards may not include it yet.
        coroutineScope.launch(ioDispatcher) {
            adStatisticsDataSource.recordAdViewed(adType, adLevel)
        }
    }

    /**
     * The flow is returned without switching dispatcher, so it runs in whatever context the data
     * source and collector give it.
     */
    override fun getAdViewCount(
        adType: AdType,
        adLevel: AdLevel,
    ): Flow<Int> = adStatisticsDataSource.getAdViewCount(adType, adLevel)

    override fun getAdClickCount(
        adType: AdType,
        adLevel: AdLevel,
    ): Flow<Int> = adStatisticsDataSource.getAdClickCount(adType, adLevel)

    override fun recordAdClicked(adType: AdType, adLevel: AdLevel) {
        coroutineScope.launch(ioDispatcher){
            adStatisticsDataSource.recordAdClicked(adType, adLevel)
        }
    }
}
