/*
 * Keeps cumulative ad view and click counts per ad type and level in one DataStore, each set
 * stored as a JSON string under its own key. The record methods read the stored map, increment it
 * and write it back inside a single edit transaction. The getter methods turn every DataStore
 * emission into one count. Both paths share parseAsAdStatistics, so serialize must keep producing
 * keys in the "(TYPE, LEVEL)" form it parses.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdLevel.HIGH
import com.melteno.common.model.statistics.AdLevel.LOW
import com.melteno.common.model.statistics.AdLevel.MEDIUM
import com.melteno.common.model.statistics.AdType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class AdStatisticsDataSource(
  private val dataStore: DataStore<Preferences>
) : AdDataSource {

  override suspend fun recordAdViewed(adType: AdType, adLevel: AdLevel) {
    try {
      dataStore.edit { preferences ->
        val oldMap = preferences[AD_VIEW_KEY]?.let(::parseAsAdStatistics)?.toMutableMap() ?: linkedMapOf()
        // A view counts toward its own level and every lower one, so a level's count means views
        // at that level or above. For example, one HIGH view and one LOW view leave HIGH at 1,
        // MEDIUM at 1 and LOW at 2.
        val list = when (adLevel) {
          HIGH -> listOf(HIGH, MEDIUM, LOW)
          MEDIUM -> listOf(MEDIUM, LOW)
          LOW -> listOf(LOW)
        }
        list.forEach {
          oldMap[adType to it] = (oldMap[adType to it] ?: 0) + 1
        }
        preferences[AD_VIEW_KEY] = serialize(oldMap)
      }
    } catch (e: Exception) {
      // Failures are reported rather than thrown, and because edit is transactional, a failed
      // record leaves the stored counts unchanged.
      ExceptionHandlerRegistry.handleError(e)
    }
  }

  override fun getAdViewCount(adType: AdType, adLevel: AdLevel): Flow<Int> {
    return try {
      // The catch ends the flow quietly on read errors, and a missing key or pair yields 0. The
      // outer try only covers building the flow, not errors raised while it is collected.
      dataStore.data
        .catch { e: Throwable ->
          emitAll(emptyFlow())
        }
        .map {
          val map = it[AD_VIEW_KEY]?.let(::parseAsAdStatistics)
          val value = map?.get(adType to adLevel) ?: 0
          value
        }
    } catch (e: Exception) {
      emptyFlow()
    }
  }

  override suspend fun recordAdClicked(adType: AdType, adLevel: AdLevel) {
    try {
      dataStore.edit { preferences ->
        val oldMap = preferences[AD_CLICK_KEY]?.let(::parseAsAdStatistics)?.toMutableMap() ?: linkedMapOf()
        val list = when (adLevel) {
          HIGH -> listOf(HIGH, MEDIUM, LOW)
          MEDIUM -> listOf(MEDIUM, LOW)
          LOW -> listOf(LOW)
        }
        list.forEach {
          oldMap[adType to it] = (oldMap[adType to it] ?: 0) + 1
        }
        preferences[AD_CLICK_KEY] = serialize(oldMap)
      }
    } catch (e: Exception) {
      ExceptionHandlerRegistry.handleError(e)
    }
  }

  override fun getAdClickCount(adType: AdType, adLevel: AdLevel): Flow<Int> {
    return try {
      dataStore.data
        .catch { e: Throwable ->
          emitAll(emptyFlow())
        }
        .map {
          val map = it[AD_CLICK_KEY]?.let(::parseAsAdStatistics)
          val value = map?.get(adType to adLevel) ?: 0
          value
        }
    } catch (e: Exception) {
      ExceptionHandlerRegistry.handleError(e)
      emptyFlow()
    }
  }

  /**
   * 缓存值为JSON字符串
   * 数据结构表现为类似：{"(AdType, AdLevel)":1}
   * 该方法将字符串转为MAP类
   */
  private fun parseAsAdStatistics(json: String): Map<Pair<AdType, AdLevel>, Int> {
    return try {
      // 将字符串转为MAP类
      val rawMap: Map<String, Number> =
        Gson().fromJson(json, object : TypeToken<Map<String, Number>>() {}.type)
      val result = linkedMapOf<Pair<AdType, AdLevel>, Int>()
      rawMap.forEach { (key, value) ->
        val intValue = value.toInt()
        // Gson writes each Pair key in its string form, such as "(TYPE, LEVEL)". Trimming the
        // parentheses and splitting on ", " recovers the two enum names for valueOf.
        val (typeStr, levelStr) = key.trim('(', ')').split(", ")
        val type = AdType.valueOf(typeStr)
        val level = AdLevel.valueOf(levelStr)
        val newKey = type to level
        result[newKey] = intValue
      }
      result
    } catch (e: Exception) {
      ExceptionHandlerRegistry.handleError(e)
      // Any unreadable entry or unknown enum name discards the whole map, so callers then see
      // every count as 0.
      emptyMap()
    }
  }

  /**
   * 序列化广告统计数据为JSON字符串
   * key以Pair的字符串形式存储（(AdType, AdLevel)）
   */
  private fun serialize(map: Map<Pair<AdType, AdLevel>, Int>): String {
    return Gson().toJson(map)
  }

  companion object {
    private val AD_VIEW_KEY = stringPreferencesKey("ad_view")
    private val AD_CLICK_KEY = stringPreferencesKey("ad_click")
  }
}
