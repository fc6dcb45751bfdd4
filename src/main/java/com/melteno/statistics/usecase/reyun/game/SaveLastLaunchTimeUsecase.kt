package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking

/**
 * Waits for the write, so the launch times read next already see it.
 */
class SaveLastLaunchTimeUsecase(private val repo: TimeStatisticsRepository, private val ioDispatcher: CoroutineDispatcher) {
    operator fun invoke(timestamp: Long) = runBlocking(ioDispatcher) { repo.saveLastLaunchTime(timestamp) }
}
