package com.melteno.data.statistics.repository

import com.melteno.data.statistics.datastore.EventDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Implementation of the [EventStatisticsRepository] interface.
 * This class is responsible for handling event statistics operations.
 *
 * @property dataSource The data source for event statistics.
 * @property ioDispatcher The dispatcher for IO operations.
 * @property coroutineScope The coroutine scope for launching coroutines.
 */
class EventStatisticsRepositoryImp(
    internal val dataSource: EventDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope
) : EventStatisticsRepository {

    /**
     * Retrieves a flow of event counts.
     *
     * @return A flow that emits a map of event names to their counts.
     */
    override fun getEventCount(): Flow<Map<String, Int>> = dataSource.getEventCount()

    /**
     * Logs an event by incrementing its count.
     *
     * @param eventName The name of the event to log.
     */
    override fun onEvent(eventName: String) {
        // Launch a coroutine on the IO dispatcher to update the event count in the data source.
        coroutineScope.launch(ioDispatcher) {
            // Create a map with the event name and increment the count by 1.
            val eventMap = mapOf(eventName to 1)
            // The write runs after onEvent has returned, and a call made once coroutineScope is
            // cancelled never reaches the data source. The single-entry map is a delta of 1 for
            // eventName, not a new total.
            dataSource.updateEventCount(eventMap)
        }
    }

    companion object {
        /**
         * The tag for logging.
         */
        const val TAG = "EventStatisticsRepo"
    }
}
