/*
 * Settings for global tracking: a country code plus test-mode and logging flags.
 */
package com.melteno.common.global.model.config

data class GlobalTrackConfig(
    val country: String,
    val isTestMode: Boolean,
    val isLogEnabled: Boolean,
)
