/*
 * Subscribes an EventListener to statistics updates: for each emitted statistics value it asks
 * EventCore for matched and repeat event lists, reports either lookup's failure through onError,
 * and passes any non-empty combined event list to onSuccess with that value.
 */
package com.melteno.domain.sdk.usecase

import com.melteno.common.model.event.EventListener
import com.melteno.eventusecase.EventCore
import com.melteno.googlead.common.utils.TKLog
import com.melteno.statistics.StatisticsCore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SetEventListenerUsecase(
    private val ioDispatcher: CoroutineDispatcher,
    private val statisticsCore: StatisticsCore,
    private val eventCore: EventCore,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Returns immediately; each call launches a separate collector and discards its Job.
     */
    operator fun invoke(eventListener: EventListener) {
        try {
            coroutineScope.launch {
                // collectLatest cancels unfinished handling of a value once a newer one arrives.
                statisticsCore.statisticsData.collectLatest {
                    try {
                        val matched = eventCore.getEventList(it)
                        val repeat = eventCore.getRepeatEventList(it)
                        matched.exceptionOrNull()?.let(eventListener::onError)
                        repeat.exceptionOrNull()?.let(eventListener::onError)
                        // A failed lookup contributes an empty list, so the other list is still
                        // delivered.
                        val events = matched.getOrDefault(emptyList()).map { item -> item.toEvent(it.timeWindow) } +
                            repeat.getOrDefault(emptyList()).map { config -> config.toEvent() }
                        if (events.isNotEmpty()) eventListener.onSuccess(events, it)
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation still stops collection instead of being logged.
                        throw e
                    } catch (e: Exception) {
                        TKLog.e("SetEventListenerUsecase", "invoke: $e")
                    }
                }
            }
        } catch (e: Exception) {
            TKLog.e("SetEventListenerUsecase", "invoke: $e")
        }
    }
}
