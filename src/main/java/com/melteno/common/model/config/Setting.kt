/*
 * Process-wide holder of the current ToolKitConfig. Both flags read false until config is set, and
 * test mode forces logging on.
 */
package com.melteno.common.model.config

object Setting {
    var config: ToolKitConfig? = null

    val isTestMode: Boolean
        get() = config?.isTestMode ?: false

    val isLogEnabled: Boolean
        get() = if (isTestMode) true else config?.isLogEnabled ?: false
}
