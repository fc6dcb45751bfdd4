/*
 * Records an ad click, substituting LOW for a null level, and returns whatever recordAdClicked
 * returns.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository

class RecordAdClickedUseCase(private val adStatisticsRepository: AdStatisticsRepository) {
    operator fun invoke(adType: AdType, adLevel: AdLevel?) =
        adStatisticsRepository.recordAdClicked(adType, adLevel ?: AdLevel.LOW)
}
