/*
 * Contract for foreground time with its unit, launch timestamps and login days; getFirstLaunchTime
 * returns a plain value, while the other members suspend or stream.
 */
package com.melteno.data.statistics.repository

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow

interface TimeStatisticsRepository {
    val frontGroundTime: Flow<Pair<Int, TimeUnit>>
    suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit)
    suspend fun getLastLaunchTime(): Long
    suspend fun saveLastLaunchTime(timestamp: Long)
    fun getFirstLaunchTime(): Long
    suspend fun saveFirstLaunchTime(timestamp: Long)
    suspend fun getLoginDays(): Int
    suspend fun incrementLoginDays()
}
