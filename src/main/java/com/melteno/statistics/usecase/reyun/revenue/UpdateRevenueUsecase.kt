/*
 * Records a revenue amount together with the login-day count for a country and the
 * days-since-first-launch window, fetching both in a coroutine on the supplied dispatcher and then
 * handing all three values to the repository.
 */
package com.melteno.statistics.usecase.reyun.revenue

import android.util.Log
import com.melteno.common.model.statistics.Country
import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.statistics.usecase.reyun.game.GetLoginDaysUsecase
import com.melteno.statistics.usecase.reyun.game.GetTimeWindowUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UpdateRevenueUsecase (private val gameStatisticsRepository: GameStatisticsRepository, private val getLoginDaysUsecase: GetLoginDaysUsecase,private val getTimeWindowUsecase: GetTimeWindowUsecase, private val ioDispatcher : CoroutineDispatcher, private val coroutineScope: CoroutineScope) {
    companion object {
        const val TAG = "[Sta]UpdateRevenue"
    }

    operator fun invoke(revenue: Double, country: Country) {
        // Fire-and-forget: invoke returns before the update runs, so callers get no completion or
        // failure signal.
        coroutineScope.launch(ioDispatcher) {
            val loginDays = getLoginDaysUsecase(country)
            val timeWindow = getTimeWindowUsecase()
            gameStatisticsRepository.updateRevenue(revenue, loginDays, timeWindow)
            Log.i(TAG, "invoke: update new revenue: $revenue")
        }
    }
}
