package com.melteno.data.statistics.repository

import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import kotlinx.coroutines.flow.Flow

/**
 * Getters return Flows. Writers come in two kinds: the victory-count setters are non-suspending,
 * while setPlayerLevel, increaseAppOpenCount and updateRevenue suspend and need a coroutine.
 */
interface GameStatisticsRepository {

    /**
     * Retrieves the current count of victories.
     * @return A [Flow] emitting the victory count.
     */
    fun getVictoryCount(): Flow<Int>

    /**
     * Updates the victory count to a specific value.
     * @param count The new victory count.
     */
    fun setVictoryCount(count: Int)

    /**
     * Increments the victory count by one.
     */
    fun incrementVictoryCount()

    // --- Top Revenue Functions ---
    /**
     * Returns top revenue data, or default data if not found
     * @return A [Flow] emitting [TopRevenue] object
     */
    fun getTopRevenue(packageName: String): Flow<TopRevenue>

    fun getAverageDayRankList(): Flow<List<AverageDayRank>>

    fun getRevenueData(): Flow<RevenueData>

    /**
     * Get current player level
     */
    fun getPlayerLevel(): Flow<Int>

    suspend fun setPlayerLevel(level: Int)

    fun getAppOpenCount(): Flow<Int>
    suspend fun increaseAppOpenCount()

    suspend fun updateRevenue(
        newRevenue: Double,
        loginDay: Int,
        timeWindow: Int
    )
}
