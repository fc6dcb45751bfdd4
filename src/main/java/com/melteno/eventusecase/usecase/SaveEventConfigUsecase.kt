/*
 * Hands an event config straight to the repository to be saved.
 */
package com.melteno.eventusecase.usecase

import com.melteno.common.model.event.EventConfig
import com.melteno.data.event.EventRepository

class SaveEventConfigUsecase(private val eventRepository: EventRepository) {
    operator fun invoke(eventConfig: EventConfig) = eventRepository.saveEventConfig(eventConfig)
}
