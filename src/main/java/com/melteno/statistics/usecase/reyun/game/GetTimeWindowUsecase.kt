/*
 * Works out a 1-based day index counting whole 24-hour periods since the stored first-launch time,
 * logging the result before returning it.
 */
package com.melteno.statistics.usecase.reyun.game

import android.content.Context
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import com.melteno.googlead.common.utils.TKLog
import java.util.Date
import java.util.concurrent.TimeUnit

class GetTimeWindowUsecase(private val timeStatisticsRepository: TimeStatisticsRepository,private val context: Context) {
    companion object {
        const val TAG = "Toolkit"
    }

    operator fun invoke(): Int {
        val firstLaunchTime = timeStatisticsRepository.getFirstLaunchTime()
        // A stored time of 0 is treated as no first launch recorded, so now is used and the result
        // becomes day 1.
        val firstLaunchDate = Date(if(firstLaunchTime == 0L)Date().time else firstLaunchTime)
        return getTimeWindowInDays(firstLaunchDate)
    }

    private fun getTimeWindowInDays(firstLaunchTime: Date): Int {
        val currentTime = Date()
        val diffInMillis = currentTime.time - firstLaunchTime.time
        val days = TimeUnit.MILLISECONDS.toDays(diffInMillis)
        // toDays truncates, so adding 1 makes the first 24 hours day 1; e.g. 50 hours elapsed
        // gives 2 days, returned as 3.
        val day = (days + 1).toInt()
        TKLog.i(TAG, "getTimeWindowInDays: $day")
        return day
    }
}
