/*
 * Reads the first launch time synchronously from the time repository, without a coroutine.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.TimeStatisticsRepository

class GetFirstLaunchTimeUsecase(private val repo: TimeStatisticsRepository) {
    operator fun invoke(): Long = repo.getFirstLaunchTime()
}
