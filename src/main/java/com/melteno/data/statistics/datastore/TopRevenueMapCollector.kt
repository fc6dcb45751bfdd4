/*
 * Turns each Preferences snapshot into a TopRevenue decoded from the TOP_REVENUE JSON entry and
 * passes it to the wrapped collector. A missing or unparsable entry passes TopRevenue() instead.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.preferences.core.Preferences
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.PreferenceKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector

/**
 * 映射收集器类，用于 getTopRevenue 函数内部
 */
class TopRevenueMapCollector<T>(
    private val collector: FlowCollector<TopRevenue>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The upstream flow must emit Preferences, since any other type fails this cast.
        val preferences = value as Preferences
        val topRevenueJson = preferences[PreferenceKey.TOP_REVENUE]
        
        val topRevenue = if (topRevenueJson != null) {
            runCatching {
                Gson().fromJson(topRevenueJson, TopRevenue::class.java)
            }.getOrNull() ?: TopRevenue()
        } else { TopRevenue() }
        
        collector.emit(topRevenue)
    }
}
