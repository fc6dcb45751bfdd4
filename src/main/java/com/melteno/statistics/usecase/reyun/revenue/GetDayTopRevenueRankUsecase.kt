package com.melteno.statistics.usecase.reyun.revenue

import com.melteno.common.model.statistics.Country
import kotlinx.coroutines.flow.first

/**
 * day1TopRank (sr): the best tier N of the country's day1 table ({"topN": revenue}) that ltv has
 * reached, 0 if none.
 */
class GetDayTopRevenueRankUsecase(private val getTopRevenueUsecase: GetTopRevenueUsecase) {
    suspend operator fun invoke(country: Country, ltv: Double): Int {
        val day1 = getTopRevenueUsecase().first().country[country.code]?.day1 ?: return 0
        return TIERS.filter { n -> day1["top$n"]?.let { it > 0 && ltv >= it } == true }.minOrNull() ?: 0
    }

    companion object {
        val TIERS = intArrayOf(30, 25, 22, 20, 18, 16, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5).toList()
    }
}
