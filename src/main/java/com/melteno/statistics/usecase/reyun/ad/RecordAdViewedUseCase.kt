/*
 * Passes the ad type and level straight to recordAdViewed and returns its result, so the caller
 * sees the repository's own return value.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository

/**
 * A view without a grade counts as LOW.
 */
class RecordAdViewedUseCase(private val adStatisticsRepository: AdStatisticsRepository) {
    operator fun invoke(adType: AdType, adLevel: AdLevel?) =
        adStatisticsRepository.recordAdViewed(adType, adLevel ?: AdLevel.LOW)
}
