/*
 * Sums the LOW-level click counts of interstitial and rewarded ads into a single flow.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Clicks on interstitial and rewarded ads (ca).
 */
class GetAdClicksNoBannerUsecase(private val repo: AdStatisticsRepository) {
    /**
     * combine emits once both counts have a value, then on each change: 4 and 3 clicks give 7.
     */
    operator fun invoke(): Flow<Int> = repo.getAdClickCount(AdType.INTERSTITIAL, AdLevel.LOW).combine(repo.getAdClickCount(AdType.REWARDED, AdLevel.LOW)) { i, r -> i + r }
}
