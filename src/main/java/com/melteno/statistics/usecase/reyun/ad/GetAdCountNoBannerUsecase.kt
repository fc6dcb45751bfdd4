/*
 * Sums the LOW-level view counts of interstitial and rewarded ads into a single flow.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Views of interstitial and rewarded ads (a).
 */
class GetAdCountNoBannerUsecase(private val repo: AdStatisticsRepository) {
    /**
     * No total appears until both flows emit; afterwards a change in either re-sums, so 5 and 2
     * views give 7.
     */
    operator fun invoke(): Flow<Int> = repo.getAdViewCount(AdType.INTERSTITIAL, AdLevel.LOW).combine(repo.getAdViewCount(AdType.REWARDED, AdLevel.LOW)) { i, r -> i + r }
}
