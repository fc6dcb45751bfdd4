package com.melteno.common.model.statistics

/**
 * Ad grade; a view counts for its own level and every level below it.
 */
enum class AdLevel {
    HIGH,
    MEDIUM,
    LOW,
}
