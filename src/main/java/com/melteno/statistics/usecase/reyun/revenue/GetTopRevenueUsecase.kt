/*
 * Exposes the repository's top-revenue flow for this app's package name; the revenue multiplier
 * use case reads only its first emission.
 */
package com.melteno.statistics.usecase.reyun.revenue

import android.content.Context
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.flow.Flow

class GetTopRevenueUsecase(private val repo: GameStatisticsRepository, private val context: Context) {
    operator fun invoke(): Flow<TopRevenue> = repo.getTopRevenue(context.packageName)
}
