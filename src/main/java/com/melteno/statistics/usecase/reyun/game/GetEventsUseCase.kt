/*
 * Exposes the repository's event-name-to-count map as a flow, with upstream collection shifted
 * onto the IO dispatcher.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.EventStatisticsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class GetEventsUseCase(private val repo: EventStatisticsRepository){
    operator fun invoke(): Flow<Map<String, Int>> {
        return repo.getEventCount().flowOn(Dispatchers.IO)
    }
}
