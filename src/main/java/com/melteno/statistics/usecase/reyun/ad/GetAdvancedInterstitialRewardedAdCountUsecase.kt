/*
 * Sums the HIGH-level interstitial and rewarded view counts, combining the two repository flows.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * High-grade interstitial and rewarded views (ga).
 */
class GetAdvancedInterstitialRewardedAdCountUsecase(private val repo: AdStatisticsRepository) {
    /**
     * Each new value from either flow is added to the other's latest: 1 and 2 give 3.
     */
    operator fun invoke(): Flow<Int> = repo.getAdViewCount(AdType.INTERSTITIAL, AdLevel.HIGH).combine(repo.getAdViewCount(AdType.REWARDED, AdLevel.HIGH)) { i, r -> i + r }
}
