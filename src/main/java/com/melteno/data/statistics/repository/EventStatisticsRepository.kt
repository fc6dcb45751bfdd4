package com.melteno.data.statistics.repository

import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for managing event statistics.
 */
interface EventStatisticsRepository {
    /**
     * Logs an event by its name, incrementing its count.
     *
     * @param eventName The name of the event to log.
     */
    fun onEvent(eventName: String)

    /**
     * Retrieves a flow of event counts, where each emission is a map of event names to their counts.
     *
     * @return A flow that emits the current counts of all logged events.
     */
    fun getEventCount(): Flow<Map<String, Int>>
}
