/*
 * Callback receiving an event list with its statistics data, or a failure.
 */
package com.melteno.common.model.event

import com.melteno.common.model.statistics.StatisticsData

interface EventListener {
    fun onSuccess(eventList: List<Event>, statisticsData: StatisticsData)
    fun onError(t: Throwable)
}
