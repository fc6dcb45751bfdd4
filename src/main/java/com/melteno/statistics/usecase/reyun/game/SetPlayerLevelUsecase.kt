/*
 * Launches the level write on the shared scope and returns before it finishes. In the statistics
 * module that scope has a SupervisorJob, so a failed write does not cancel it.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SetPlayerLevelUsecase(
    private val repo: GameStatisticsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(level: Int) {
        coroutineScope.launch(ioDispatcher) { repo.setPlayerLevel(level) }
    }
}
