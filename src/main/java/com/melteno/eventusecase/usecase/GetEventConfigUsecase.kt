/*
 * Passes through the repository's event config flow, whose values may be null.
 */
package com.melteno.eventusecase.usecase

import com.melteno.common.model.event.EventConfig
import com.melteno.data.event.EventRepository
import kotlinx.coroutines.flow.Flow

class GetEventConfigUsecase(private val eventRepository: EventRepository) {
    operator fun invoke(): Flow<EventConfig?> = eventRepository.getEventConfig()
}
