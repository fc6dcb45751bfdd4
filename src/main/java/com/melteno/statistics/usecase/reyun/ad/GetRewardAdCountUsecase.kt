/*
 * Returns the repository's LOW-level rewarded view flow unchanged; it is the rewarded half that
 * the no-banner view total adds in.
 */
package com.melteno.statistics.usecase.reyun.ad

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.data.statistics.repository.AdStatisticsRepository
import kotlinx.coroutines.flow.Flow

/**
 * Rewarded views (r).
 */
class GetRewardAdCountUsecase(private val repo: AdStatisticsRepository) {
    operator fun invoke(): Flow<Int> = repo.getAdViewCount(AdType.REWARDED, AdLevel.LOW)
}
