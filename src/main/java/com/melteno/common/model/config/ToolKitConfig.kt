/*
 * Toolkit settings with defaults, where firstLaunchTime defaults to the epoch milliseconds when
 * each instance is built.
 */
package com.melteno.common.model.config

import java.util.Date

data class ToolKitConfig(
    val country: String = "US",
    val isLogEnabled: Boolean = false,
    val isTestMode: Boolean = false,
    val firstLaunchTime: Long = Date().time
)
