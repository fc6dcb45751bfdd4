package com.melteno.common.model.toprevenue

/**
 * top_v2.json: per country code, day1 = {"top30": revenue, ..., "top5": revenue}, arpu = {"value": x}.
 */
data class TopRevenue(
    val country: Map<String, CountryTopRevenue> = emptyMap(),
)

data class CountryTopRevenue(
    val day1: Map<String, Double>? = null,
    val arpu: Map<String, Double>? = null,
)
