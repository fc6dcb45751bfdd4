/*
 * Exposes game statistics as flows from the data source and writes changes back on the IO
 * dispatcher. Creating an instance launches a one-time download of a top revenue table, which is
 * stored only when no country data is saved yet. Revenue updates read the stored RevenueData, add
 * the new amount to its per-day and per-time-window totals, and save the whole object back. A
 * companion mutex serializes these updates across all instances. Most errors go to
 * ExceptionHandlerRegistry instead of being thrown.
 */
package com.melteno.data.statistics.repository

import android.content.Context

import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.JsonConvert
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.datastore.StatisticsDataSource
import com.melteno.googlead.common.utils.TKLog

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GameStatisticsRepositoryImp(
    private val statisticsDataSource: StatisticsDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val urlJsonFetcher: JsonFetcher,
    private val topRevenueURL: String,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
) : GameStatisticsRepository {

    companion object {
        const val TAG = "GameStatisticsRepo"
        const val FILE_NAME = "top_v2.json"
        /**
         * Held for each updateRevenue read-modify-write sequence. Without it, two concurrent
         * updates could read the same old data, and one addition would be lost when the other
         * saves.
         */
        private val revenueMutex = Mutex()
    }

    init {
        // loadTopRevenue uses runBlocking internally, so this coroutine holds an IO thread until
        // the fetch and save finish.
        coroutineScope.launch(ioDispatcher) {
            loadTopRevenue(context)
        }
    }

    override fun getAverageDayRankList(): Flow<List<AverageDayRank>> = statisticsDataSource.averageDayRankList

    /**
     * Returns before the write happens, and unlike the suspend setters it has no try/catch around
     * the data source call.
     */
    override fun setVictoryCount(count: Int) {
        coroutineScope.launch(ioDispatcher) {
            statisticsDataSource.setVictoryCount(count)
        }
    }

    override fun getRevenueData(): Flow<RevenueData> {
        return statisticsDataSource.revenueData
    }

    override suspend fun updateRevenue(
        newRevenue: Double,
        loginDay: Int,
        timeWindow: Int,
    ) {
        try {
            withContext(ioDispatcher) {
                revenueMutex.withLock {
                    // If the flow completes without emitting, the whole update is dropped
                    // silently. The return also leaves withLock, which releases the mutex.
                    val oldRevenueData = statisticsDataSource.revenueData.firstOrNull() ?: return@withContext
                    TKLog.i(TAG, "current revenueData: $oldRevenueData")
                    val newRevenueData = oldRevenueData.copy()
                    val oldDayRevenue = newRevenueData.dayRevenue[loginDay]
                    // If the key exists but maps to null, the let below is skipped and the entry
                    // stays unchanged.
                    if (newRevenueData.dayRevenue.containsKey(loginDay) == true) {
                        oldDayRevenue?.let {
                            // Adding through the decimal string forms avoids binary rounding, so
                            // 0.1 plus 0.2 stores 0.3 rather than 0.30000000000000004.
                            val newDayRevenue = (BigDecimal(it.toString())).add(BigDecimal(newRevenue.toString())).toDouble()
                            newRevenueData.dayRevenue[loginDay] = newDayRevenue
                        }
                    } else {
                        // The first amount for a day is stored as given, after the same string
                        // round trip.
                        newRevenueData.dayRevenue[loginDay] = (BigDecimal(newRevenue.toString())).toDouble()
                    }

                    val oldTimeWindowRevenue = newRevenueData.timeWindowRevenue[timeWindow]
                    if (newRevenueData.timeWindowRevenue.containsKey(timeWindow) == true) {
                        oldTimeWindowRevenue?.let {
                            val newTimeWindowRevenue = (BigDecimal(it.toString())).add(BigDecimal(newRevenue.toString())).toDouble()
                            newRevenueData.timeWindowRevenue[timeWindow] = newTimeWindowRevenue
                        }
                    } else {
                        newRevenueData.timeWindowRevenue[timeWindow] = (BigDecimal(newRevenue.toString())).toDouble()
                    }
                    // The entire object is saved, so both maps are persisted in a single write.
                    statisticsDataSource.updateRevenueData(newRevenueData)
                }
            }
        } catch (e: Exception) {
            // Failures are reported here and not rethrown, so the caller cannot tell whether the
            // revenue was recorded.
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * runBlocking only covers returning the flow property, not collecting it. The calling thread
     * still blocks until the dispatcher switch completes.
     */
    override fun getAppOpenCount(): Flow<Int> = runBlocking {
            withContext(ioDispatcher) {
                statisticsDataSource.appOpenFrequency
            }
        }

    override suspend fun increaseAppOpenCount() {
        try {
            statisticsDataSource.increaseAppOpenCount()
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun getPlayerLevel(): Flow<Int> = runBlocking {
            withContext(ioDispatcher) {
                statisticsDataSource.playerLevel
            }
        }

    override suspend fun setPlayerLevel(level: Int) {
        try {
            withContext(ioDispatcher) {
                statisticsDataSource.setPlayerLevel(level)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun getVictoryCount(): Flow<Int> = runBlocking {
            withContext(ioDispatcher) {
                statisticsDataSource.victoryCount
            }
        }

    /**
     * Fire-and-forget, like setVictoryCount: callers cannot await the increment.
     */
    override fun incrementVictoryCount() {
        coroutineScope.launch(ioDispatcher) {
            statisticsDataSource.incrementVictoryCount()
        }
    }

    override fun getTopRevenue(packageName: String): Flow<TopRevenue> {
        // When nothing is stored, collectors receive a default TopRevenue() instead of null.
        return statisticsDataSource.topRevenue.map { it ?: TopRevenue() }
    }

    // Downloads the top revenue table only when no country data is stored yet.
    private fun loadTopRevenue(context: Context) {
        try {
            runBlocking {
                withContext(ioDispatcher) {
                    try {
                        val oldTopRevenue = statisticsDataSource.topRevenue.first()
                        // A null stored table or a blank country both trigger the download. Any
                        // stored country skips the network entirely.
                        if (oldTopRevenue?.country.isNullOrEmpty()) {
                            // For example, a package named com.example.app yields
                            // "<topRevenueURL>/com.example.app/top_v2.json".
                            val urlStr = "$topRevenueURL/${context.packageName}/$FILE_NAME"
                            try {
                                val json =  urlJsonFetcher.fetchJsonFromUrl(urlStr)
                                // An empty response leaves the store untouched, so the next new
                                // instance tries again.
                                if (json.isNotEmpty()) {
                                    // If parsing returns null, a default TopRevenue is saved in
                                    // its place.
                                    val topRevenue = JsonConvert().jsonToTopRevenue(json) ?: TopRevenue()
                                    TKLog.d(TAG, "fetchConfigFromUrl: successfully fetched from ${urlStr}")
                                    statisticsDataSource.saveTopRevenue(topRevenue)
                                }
                            } catch (e: Exception) {
                                // Fetch and parse failures are only logged, whereas data source
                                // failures go to the exception handler.
                                TKLog.e(TAG, "File not found: $urlStr " + e.toString())
                            }
                        }
                    } catch (e: Exception) {
                        ExceptionHandlerRegistry.handleError(e)
                    }
                }
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }
}
