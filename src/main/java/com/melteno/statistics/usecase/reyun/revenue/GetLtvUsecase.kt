/*
 * Turns each emission of the repository's revenue data into the sum of its per-day revenue values,
 * so an empty map yields 0.0.
 */
package com.melteno.statistics.usecase.reyun.revenue

import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Total ad revenue so far (jr).
 */
class GetLtvUsecase(private val repo: GameStatisticsRepository) {
    operator fun invoke(): Flow<Double> = repo.getRevenueData().map { it.dayRevenue.values.sum() }
}
