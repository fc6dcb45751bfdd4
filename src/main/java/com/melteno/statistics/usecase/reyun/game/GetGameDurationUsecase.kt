/*
 * Converts the repository's stored foreground time to whole seconds.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Foreground time in seconds (sc).
 */
class GetGameDurationUsecase(private val repo: TimeStatisticsRepository) {
    /**
     * Each value carries its own unit; toSeconds truncates, so 2500 milliseconds becomes 2.
     */
    operator fun invoke(): Flow<Int> =
        repo.frontGroundTime.map { (value, unit) -> unit.toSeconds(value.toLong()).toInt() }
}
