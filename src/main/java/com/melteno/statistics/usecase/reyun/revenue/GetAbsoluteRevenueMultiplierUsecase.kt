/*
 * Divides a lifetime value by the country's ARPU, taken from the first emission of the top-revenue
 * flow.
 */
package com.melteno.statistics.usecase.reyun.revenue

import com.melteno.common.model.statistics.Country
import kotlinx.coroutines.flow.first

/**
 * absoluteRevenueMultiplier (mr): ltv over the country's ARPU, 0 without one.
 */
class GetAbsoluteRevenueMultiplierUsecase(private val getTopRevenueUsecase: GetTopRevenueUsecase) {
    suspend operator fun invoke(country: Country, ltv: Double): Double {
        val arpu = getTopRevenueUsecase().first().country[country.code]?.arpu?.get("value") ?: return 0.0
        // A zero or negative ARPU gives 0; for example, ltv 3.0 with arpu 1.5 gives 2.0.
        return if (arpu > 0) ltv / arpu else 0.0
    }
}
