/*
 * Passes an event name to the repository's onEvent on the caller's thread, without launching any
 * coroutine.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.EventStatisticsRepository
import kotlinx.coroutines.CoroutineScope

class SetEventsUseCase(private val repo: EventStatisticsRepository, private val coroutineScope: CoroutineScope) {
    operator fun invoke(eventName: String) {
        repo.onEvent(eventName)
    }
}
