/*
 * Holds one event's configuration and converts it into either an Event for a chosen time window or
 * StatisticsData.
 */
package com.melteno.common.model.event

import com.melteno.common.model.statistics.StatisticsData

data class EventConfigItem(
    val event: String = "", //event 名称
    val event_adjust: String,
    val platform: String = "",
    val window: Int = 1,
    val probability: Array<Double> = emptyArray(), //按窗口取值的回传概率
    val jr: Int = 0,
    val sc: Int = 0,
    val pc: Int = 0,
    val a: Int = 0,
    val ca: Int = 0,
    val yx: Int = 0,
    val dj: Int = 0,
    val r: Int = 0,
    val l: Int = 1,
    val ga: Int = 0,
    val rf: Int = 0,
    val mf: Int = 0,
    val za: Int = 0,
    val sr: Int = 0,
    val mr: Double = 0.0,
    val srx: Array<Int>? = emptyArray(),
    val lg: LgData? = null,
    val extra_events: Map<String, Int>? = null
) {
    fun toEvent(timeWindow: Int): Event {
        // 窗口没有对应概率时按 100 处理
        return Event(event, platform, event_adjust, probability.getOrNull(timeWindow - 1) ?: 100.0)
    }

    fun toStatisticsData(): StatisticsData {
        // srx 恰好两个元素时作为一组 key -> value
        val averageDayRank: Map<Int, Int> = if (srx?.size == 2) mapOf(srx[0] to srx[1]) else emptyMap()
        val lgData: LgData? = lg?.let { LgData(it.ltvInFirstDay, it.timeWindow, it.multiple) }
        val extraEvents: Map<String, Int> = extra_events ?: emptyMap()
        // Arguments are positional, so their order must match the StatisticsData constructor; note
        // that jr becomes a Double and dj follows mr.
        return StatisticsData(window, jr.toDouble(), sc, pc, a, ca, yx, r, l,
            ga, rf, mf, za, sr, mr, dj, averageDayRank, lgData, extraEvents)
    }
}
