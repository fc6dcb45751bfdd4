/*
 * Pairs a day number with a rank, both defaulting to zero.
 */
package com.melteno.common.model.statistics

data class AverageDayRank(
    val day: Int = 0,
    val rank: Int = 0,
)
