/*
 * Suspends while the time repository reads the login-day count, which IncreaseAppOpenCountUsecase
 * raises on a new day.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.common.model.statistics.Country
import com.melteno.data.statistics.repository.TimeStatisticsRepository

class GetLoginDaysUsecase(private val repo: TimeStatisticsRepository) {
    suspend operator fun invoke(country: Country? = null): Int = repo.getLoginDays()
}
