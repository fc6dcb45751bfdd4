/*
 * Does its work in a job on the shared scope and returns before any count changes.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import java.util.Calendar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Counts an app open; an open on another calendar day than the last launch also counts a login day.
 */
class IncreaseAppOpenCountUsecase(
    private val repo: GameStatisticsRepository,
    private val timeRepo: TimeStatisticsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke() {
        coroutineScope.launch(ioDispatcher) {
            val now = System.currentTimeMillis()
            // The last launch time must be read before it is overwritten below, or every open
            // would look like the same day.
            if (dayOf(timeRepo.getLastLaunchTime()) != dayOf(now)) timeRepo.incrementLoginDays()
            timeRepo.saveLastLaunchTime(now)
            repo.increaseAppOpenCount()
        }
    }

    /**
     * Builds a per-day key in the device's default time zone. Day of year is at most 366, so year
     * times 1000 plus the day differs for any two calendar days.
     */
    private fun dayOf(time: Long): Int = Calendar.getInstance().run {
        timeInMillis = time
        get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR)
    }
}
