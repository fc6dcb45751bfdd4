/*
 * Contract for picking event items and repeat events for a statistics snapshot, returned as Result
 * so failures travel as values, and for saving and reading the event config, where the read may
 * block and be interrupted.
 */
package com.melteno.eventusecase

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.event.RepeatEventConfig
import com.melteno.common.model.statistics.StatisticsData

interface EventCore {
    suspend fun getEventList(statisticsData: StatisticsData): Result<List<EventConfigItem>>
    fun saveEventConfig(eventConfig: EventConfig)

    @Throws(InterruptedException::class)
    fun getEventConfig(): EventConfig
    fun getRepeatEventList(statisticsData: StatisticsData): Result<List<RepeatEventConfig>>
}
