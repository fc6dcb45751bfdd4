package com.melteno.eventusecase.matcher

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.statistics.StatisticsData
import java.util.SortedMap

/**
 * An item matches when the state meets all its thresholds (StatisticsDataWrapper). Items are
 * indexed by window, since a state past an item's window never matches it.
 */
class CompleteMatchEventMatcher {
    private var index: SortedMap<Int, List<EventConfigItem>> = sortedMapOf()

    fun buildIndex(eventConfig: EventConfig) {
        index = eventConfig.eventConfigItemList.groupBy { it.window }.toSortedMap()
    }

    fun match(statisticsData: StatisticsData, eventConfig: EventConfig): List<EventConfigItem> {
        val state = StatisticsDataWrapper(statisticsData)
        return index.tailMap(statisticsData.timeWindow).values.flatten()
            .filter { state == StatisticsDataWrapper(it.toStatisticsData()) }
    }
}
