/*
 * Stores and reads play-time statistics in a Preferences DataStore: the front time as a "number
 * UNIT" string, first and last launch timestamps, and a login-day counter. Writes go through edit
 * and pass failures to ExceptionHandlerRegistry, except incrementLoginDays, which drops them. Most
 * reads map the data flow to one key, or take its first value, with defaults for absent keys. The
 * string written by saveGameTime is parsed back by getFrontTimeStream, so both must keep the same
 * format.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.data.statistics.PreferenceKey
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 游戏游玩时间数据源
 * 负责游戏游玩时间相关的数据存储和读取操作
 */
class GameTimeDataSource(
    private val statisticsPreference: DataStore<Preferences>
) : TimeDataSource {

    private fun formatTime(time: Int, unit: TimeUnit): String{
        // For 5 and TimeUnit.MINUTES this gives "5 MINUTES", since an enum's toString is its name;
        // getFrontTimeStream splits on the single space and calls valueOf, so this layout must not
        // change.
        return "$time $unit"
    }

    // 保存游戏时间
    override suspend fun saveGameTime(time: Int, unit: TimeUnit) {
        try {
            val timeString = formatTime(time, unit)
            statisticsPreference.edit { preferences ->
                preferences[PreferenceKey.FRONT_TIME] = timeString
            }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    // 获取游戏时间流
    override fun getFrontTimeStream(): Flow<Pair<Int, TimeUnit>> {
        // The try only guards building the flow; errors raised while collecting, such as a
        // malformed stored string failing toInt or valueOf, reach the collector instead of this
        // catch.
        return try {
            // An IOException while reading becomes empty preferences, so the default "0 SECONDS"
            // yields Pair(0, SECONDS); any other error is rethrown.
            statisticsPreference.data.catch {
                if (it is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }.map { preferences ->
                val timeString = preferences[PreferenceKey.FRONT_TIME] ?: "0 SECONDS"
                // "5 MINUTES" splits into ["5", "MINUTES"], giving Pair(5, MINUTES).
                val parts = timeString.split(" ")
                val time = parts[0].toInt()
                val unit = TimeUnit.valueOf(parts[1])
                Pair(time, unit)
            }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
            emptyFlow()
        }
    }

    override suspend fun saveFirstLaunchTime(timestamp: Long) {
        try {
            statisticsPreference.edit { preference ->
                preference[PreferenceKey.FIRST_LAUNCH_TIME] = timestamp
            }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Emits 0L while no first launch time has been saved.
     */
    override fun getFirstLaunchTime(): Flow<Long> {
        return try {
            statisticsPreference.data.catch {
                if (it is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }.map { preference ->
                preference[PreferenceKey.FIRST_LAUNCH_TIME] ?: 0L
            }
        } catch (e: Throwable) {
            emptyFlow()
        }
    }

    /**
     * Emits the stored decimal string as is, or "0" when none is saved.
     */
    override fun getLastTimeLaunchStream(): Flow<String> {
        return try {
            statisticsPreference.data.catch {
                if (it is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }.map { preferences ->
                preferences[PreferenceKey.LAST_LAUNCH_TIME] ?: "0"
            }
        } catch (e: Throwable) {
            emptyFlow()
        }
    }

    override suspend fun incrementLoginDays() {
        try {
            statisticsPreference.edit { preferences ->
                val currentDays = preferences[PreferenceKey.LOGIN_DAYS] ?: 1
                preferences[PreferenceKey.LOGIN_DAYS] = currentDays + 1
            }
        } catch (e: Throwable) {
            // failures are ignored silently
        }
    }

    /**
     * Reads one snapshot; any failure also returns 1.
     */
    override suspend fun getLoginDays(): Int {
        return try {
            statisticsPreference.data.catch {
                if (it is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }.first().let { preferences ->
                preferences[PreferenceKey.LOGIN_DAYS] ?: 1
            }
        } catch (e: Throwable) {
            1
        }
    }

    /**
     * Saved as a string so getLastTimeLaunchStream can emit it directly and getLastLaunchTime can
     * parse it with toLong.
     */
    override suspend fun saveLastLaunchTime(timestamp: Long) {
        try {
            statisticsPreference.edit { preferences ->
                preferences[PreferenceKey.LAST_LAUNCH_TIME] = timestamp.toString()
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override suspend fun getLastLaunchTime(): Long {
        return try {
            // Without a catch on the flow, a read error or a non-numeric string falls to the outer
            // catch; there, and when the key is absent, the current time in milliseconds is
            // returned.
            statisticsPreference.data.first().let { preferences ->
                preferences[PreferenceKey.LAST_LAUNCH_TIME]?.toLong() ?: Date().time
            }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
            Date().time
        }
    }
}
