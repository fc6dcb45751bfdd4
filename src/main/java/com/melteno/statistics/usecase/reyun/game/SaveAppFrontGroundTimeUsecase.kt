/*
 * Launches the write of a foreground time and its unit on the shared scope and returns at once, so
 * a read made right after may still see the old value.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveAppFrontGroundTimeUsecase(
    private val repo: TimeStatisticsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(time: Int, unit: TimeUnit) {
        coroutineScope.launch(ioDispatcher) { repo.saveFrontGroundTime(time, unit) }
    }
}
