package com.melteno.common.model.event

import com.melteno.common.model.statistics.StatisticsData

/**
 * An event that fires again each time every condition (a StatisticsDataEnum property name and the
 * growth it needs) has grown by its amount since statisticsData, the snapshot of its last firing
 * (null: since zero).
 */
data class RepeatEventConfig(
    val name: String,
    val platform: String,
    val adjust: String,
    val conditions: Map<String, Double>,
    var statisticsData: StatisticsData? = null,
) {
    fun isConditionsSatisfied(current: StatisticsData): Boolean {
        if (conditions.isEmpty()) return false
        val growth = statisticsData?.let { current.minus(it) } ?: current
        return conditions.all { (key, value) ->
            val v = growth.getPropertyValue(key) as? Number ?: return@all false
            v.toDouble() >= value
        }
    }

    fun toEvent(): Event = Event(name, platform, adjust, 100.0, true)
}

fun RepeatEventConfig.deepCopy(): RepeatEventConfig =
    copy(conditions = HashMap(conditions), statisticsData = statisticsData?.copy())
