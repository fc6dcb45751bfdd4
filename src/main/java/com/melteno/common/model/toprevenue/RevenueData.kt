package com.melteno.common.model.toprevenue

/**
 * Revenue summed per login day and per time-window day.
 */
data class RevenueData(
    val dayRevenue: MutableMap<Int, Double> = mutableMapOf(),
    val timeWindowRevenue: MutableMap<Int, Double> = mutableMapOf(),
)
