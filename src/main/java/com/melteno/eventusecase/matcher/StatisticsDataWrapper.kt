package com.melteno.eventusecase.matcher

import com.melteno.common.model.statistics.StatisticsData

/**
 * Matching is one-way: the receiver holds the current state and the argument holds an event's
 * thresholds. A true result means the event triggers.
 */
class StatisticsDataWrapper(
    val statisticsData: StatisticsData
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatisticsDataWrapper) return false

        val other = other.statisticsData

        // 规则1: state.timeWindow 或 state.loginDay 小于 1、event.timeWindow 为 0、或 state.timeWindow 大于 event.timeWindow 时不触发事件
        if (statisticsData.timeWindow < 1 || statisticsData.loginDay < 1 || other.timeWindow == 0 || statisticsData.timeWindow > other.timeWindow) {
            return false
        }

        // 规则2: averageDayRank - 当 event 中存在该字段时，state 中必须有相同的 key 且数值相等才触发
        if (other.averageDayRank.isNotEmpty()) {
            other.averageDayRank.forEach { entry ->
                val key = entry.key
                val eventValue = entry.value
                // These ranks must match exactly. A higher rank does not satisfy the event.
                if (!statisticsData.averageDayRank.containsKey(key) || statisticsData.averageDayRank[key] != eventValue) {
                    return false
                }
            }
        }

        // 规则3: extraEvents - event 中 count 不为 0 的每个事件，state 中必须存在且 count 大于等于 event 中事件的 count
        if (other.extraEvents.isNotEmpty()) {
            other.extraEvents.forEach{
                val key = it.key
                val eventCount = it.value
                if(eventCount != 0) {
                    if(!statisticsData.extraEvents.containsKey(key) || statisticsData.extraEvents[key]!! < eventCount){
                        return false
                    }
                }

            }
        }

        // 规则4: day1TopRank - 当 state.day1TopRank 为 0 且 event.day1TopRank 不为 0 时，不触发
        if (statisticsData.day1TopRank == 0 && other.day1TopRank != 0) {
            return false
        }
        // 只有当 loginDay 是 1，且 event.day1TopRank 不为 0 时,才判断
        if (statisticsData.loginDay != 1 && other.day1TopRank != 0) {
            return false
        }
        // 当 event.day1TopRank 不为 0，且 state.day1TopRank 大于 event.day1TopRank 时，不触发
        if (other.day1TopRank != 0 && statisticsData.day1TopRank > other.day1TopRank) {
            return false
        }

        // 规则5: ltv - 当 event.ltv 不为 0 且 state.ltv 小于 event.ltv 时，不触发。
        if (other.ltv != 0.0 && statisticsData.ltv < other.ltv) {
            return false
        }

        // 规则6: ltvGrowthInfo  判断 event 中 multiple 不小于 1，ltvInFirstDay 大于 0
        if (other.ltvGrowthInfo != null && statisticsData.ltvGrowthInfo == null) {
            return false
        }
        if (other.ltvGrowthInfo != null) {
            if (other.ltvGrowthInfo!!.multiple < 1.0 || other.ltvGrowthInfo!!.ltvInFirstDay <= 0) {
                return false
            }
        }
        if (other.ltvGrowthInfo != null && statisticsData.ltvGrowthInfo != null) {
            // Example: event multiple 2.0 and state ltvInFirstDay 0.5 require a state ltv of at
            // least 1.0. The state timeWindow must also exceed 1.
            if (statisticsData.timeWindow <= 1 || statisticsData.ltvGrowthInfo!!.ltvInFirstDay < other.ltvGrowthInfo!!.ltvInFirstDay || statisticsData.ltvGrowthInfo!!.timeWindow > other.ltvGrowthInfo!!.timeWindow || statisticsData.ltv < other.ltvGrowthInfo!!.multiple * statisticsData.ltvGrowthInfo!!.ltvInFirstDay) {
                return false
            }
        }

        // 规则7: 其他字段 - 当 event 中的数值不为 0 时，state 中的数值不能小于 event 中的数值，否则则不触发
        // 通过反射循环获取字段
        val fields = statisticsData::class.java.declaredFields.filter {
            !(it.name == "timeWindow" || it.name == "day1TopRank" || it.name == "ltv" || it.name == "averageDayRank" || it.name == "ltvGrowthInfo")
        }

        fields.forEach { field ->
            field.isAccessible = true
            val stateValue = field.get(statisticsData)
            val eventValue = field.get(other)


            when {
                // A zero in the argument's field means no threshold, so that field is skipped.
                stateValue is Int && eventValue is Int && eventValue == 0 -> return@forEach
                stateValue is Double && eventValue is Double && eventValue == 0.0 -> return@forEach
                stateValue is Int && eventValue is Int && stateValue < eventValue -> return false
                stateValue is Double && eventValue is Double && stateValue < eventValue -> return false
            }
        }

        return true
    }

    /**
     * A constant hash keeps equal objects hashing alike under this rule-based equals. All
     * instances share one hash bucket.
     */
    override fun hashCode(): Int {
        return 0
    }
}
