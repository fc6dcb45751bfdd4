/*
 * Calls setVictoryCount in the caller's context and returns its result, launching nothing.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository

class SetVictoryCountUsecase(private val repo: GameStatisticsRepository) {
    operator fun invoke(count: Int) = repo.setVictoryCount(count)
}
