/*
 * Stores game statistics in a Preferences DataStore and exposes them as flows, with suspend
 * writers beside them. The counters and level are stored as plain ints, while the rank list,
 * revenue data and top revenue are stored as Gson JSON strings. Every reader swaps a failed
 * DataStore read for empty preferences, so it emits its default instead of failing. Every writer
 * runs inside edit and sends any exception to ExceptionHandlerRegistry rather than throwing it.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences

import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.PreferenceKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class StatisticsDataSource(
    private val statisticsPreferences: DataStore<Preferences>
) {

    /**
     * Built once when the class is constructed, so every collector shares this one flow; a missing
     * key emits 0.
     */
    val appOpenFrequency: Flow<Int> =
        try {
            // If the upstream read throws, catch emits one empty Preferences and the flow then
            // completes, so collectors see 0 once rather than an error.
            statisticsPreferences.data.catch { emit(emptyPreferences()) }
                .map { preferences -> preferences[PreferenceKey.APP_OPEN_COUNT] ?: 0 }
        } catch (e: Exception) {
            // The try only guards building the flow, not collecting it; this fallback emits
            // nothing at all.
            emptyFlow()
        }

    /**
     * Emits 0 until setPlayerLevel has stored a value.
     */
    val playerLevel: Flow<Int> =
        try {
            statisticsPreferences.data.catch { emit(emptyPreferences()) }
                .map { preferences -> preferences[PreferenceKey.PLAY_LEVEL] ?: 0 }
        } catch (e: Exception) {
            emptyFlow()
        }

    // A fresh flow is built on every access.
    val averageDayRankList: Flow<List<AverageDayRank>>
        get() = try {
            statisticsPreferences.data.catch { emit(emptyPreferences()) }
                .map { preferences ->
                    val averageDayRankListJson = preferences[PreferenceKey.AVERAGE_DAY_RANK]
                    if (averageDayRankListJson != null) {
                        // Text that Gson cannot parse becomes null here, so it turns into an empty
                        // list below, exactly as a missing key does.
                        val averageDayRankList: List<AverageDayRank>? = try {
                            // The anonymous TypeToken keeps the List element type, which a plain
                            // class literal would lose to erasure, so Gson builds AverageDayRank
                            // objects.
                            Gson().fromJson(
                                averageDayRankListJson,
                                object : TypeToken<List<AverageDayRank>>() {}.type
                            )
                        } catch (e: Exception) {
                            null
                        }
                        averageDayRankList ?: emptyList()
                    } else {
                        emptyList()
                    }
                }
        } catch (e: Exception) {
            emptyFlow()
        }

    /**
     * Replaces the stored list as one JSON string; there is no merge with what was saved before.
     */
    suspend fun saveAverageDayRankList(averageDayRankList: List<AverageDayRank>) {
        try {
            statisticsPreferences.edit { settings ->
                settings[PreferenceKey.AVERAGE_DAY_RANK] = Gson().toJson(averageDayRankList)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    // A fresh flow is built on every access.
    val revenueData: Flow<RevenueData>
        get() = try {
            statisticsPreferences.data.catch { emit(emptyPreferences()) }
                .map { preferences ->
                    val revenueDataJson = preferences[PreferenceKey.KEY_REVENUE_DATA]
                    if (revenueDataJson != null) {
                        val revenueData: RevenueData? = try {
                            // Unparsable JSON falls back to a default RevenueData below, so this
                            // flow never emits null.
                            Gson().fromJson(revenueDataJson, RevenueData::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        revenueData ?: RevenueData()
                    } else {
                        RevenueData()
                    }
                }
        } catch (e: Exception) {
            emptyFlow()
        }

    /**
     * Emits 0 until a victory is counted or set.
     */
    val victoryCount: Flow<Int> =
        try {
            statisticsPreferences.data.catch { emit(emptyPreferences()) }
                .map { preferences -> preferences[PreferenceKey.VICTORY_COUNT] ?: 0 }
        } catch (e: Exception) {
            emptyFlow()
        }

    /**
     * Overwrites the whole stored revenue JSON with the given object.
     */
    suspend fun updateRevenueData(revenueData: RevenueData) {
        try {
            statisticsPreferences.edit { settings ->
                settings[PreferenceKey.KEY_REVENUE_DATA] = Gson().toJson(revenueData)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Overwrites the counter outright, unlike incrementVictoryCount, which builds on the stored
     * value.
     */
    suspend fun setVictoryCount(count: Int) {
        try {
            statisticsPreferences.edit { settings ->
                settings[PreferenceKey.VICTORY_COUNT] = count
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    suspend fun incrementVictoryCount() {
        try {
            // Reading and writing inside the same edit block lets DataStore apply them as one
            // transaction, so increments made at the same time are not lost.
            statisticsPreferences.edit { settings ->
                val currentCount = settings[PreferenceKey.VICTORY_COUNT] ?: 0
                // Worked example: a missing key is read as 0 and stored as 1, and a stored 4
                // becomes 5.
                settings[PreferenceKey.VICTORY_COUNT] = currentCount + 1
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Adds one to the open counter that appOpenFrequency reads, with the same missing-key-as-0
     * rule as incrementVictoryCount.
     */
    suspend fun increaseAppOpenCount() {
        try {
            statisticsPreferences.edit { settings ->
                val currentCount = settings[PreferenceKey.APP_OPEN_COUNT] ?: 0
                settings[PreferenceKey.APP_OPEN_COUNT] = currentCount + 1
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    suspend fun setPlayerLevel(level: Int) {
        try {
            statisticsPreferences.edit { settings ->
                settings[PreferenceKey.PLAY_LEVEL] = level
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Stores the top revenue as JSON under its own key, separate from the revenue data.
     */
    suspend fun saveTopRevenue(topRevenue: TopRevenue) {
        try {
            statisticsPreferences.edit { settings ->
                settings[PreferenceKey.TOP_REVENUE] = Gson().toJson(topRevenue)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    // A fresh flow is built on every access.
    val topRevenue: Flow<TopRevenue?>
        get() = try {
            statisticsPreferences.data.catch { emit(emptyPreferences()) }
                .map { preferences ->
                    val topRevenueJson = preferences[PreferenceKey.TOP_REVENUE]
                    if (topRevenueJson != null) {
                        // Unlike revenueData, this flow emits null both when the key is missing
                        // and when the JSON cannot be parsed, so collectors must handle null.
                        try {
                            Gson().fromJson(topRevenueJson, TopRevenue::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                }
        } catch (e: Exception) {
            emptyFlow()
        }

    companion object {

        const val TAG = "StatisticsDataSource"
    }

}
