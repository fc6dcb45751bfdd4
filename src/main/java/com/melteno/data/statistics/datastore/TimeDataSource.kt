/*
 * Storage contract for play time with its unit, first and last launch timestamps and a login-day
 * counter; most calls suspend, while some stream values as flows.
 */
package com.melteno.data.statistics.datastore

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow

interface TimeDataSource {
    suspend fun saveGameTime(time: Int, unit: TimeUnit)
    fun getFrontTimeStream(): Flow<Pair<Int, TimeUnit>>
    suspend fun saveFirstLaunchTime(timestamp: Long)
    fun getFirstLaunchTime(): Flow<Long>
    fun getLastTimeLaunchStream(): Flow<String>
    suspend fun incrementLoginDays()
    suspend fun getLoginDays(): Int
    suspend fun saveLastLaunchTime(timestamp: Long)
    suspend fun getLastLaunchTime(): Long
}
