/*
 * Sums the MEDIUM-level interstitial and rewarded view counts from two repository flows.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Interstitial and rewarded views of medium grade or above (za).
 */
class GetMediumInterstitialRewardedAdCountUsecase(private val repo: AdStatisticsRepository) {
    /**
     * This code only adds the two MEDIUM flows, so 2 and 1 give 3; which views each count holds is
     * up to the repository.
     */
    operator fun invoke(): Flow<Int> = repo.getAdViewCount(AdType.INTERSTITIAL, AdLevel.MEDIUM).combine(repo.getAdViewCount(AdType.REWARDED, AdLevel.MEDIUM)) { i, r -> i + r }
}
