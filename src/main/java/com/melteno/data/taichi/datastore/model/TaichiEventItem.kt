package com.melteno.data.taichi.datastore.model

/**
 * A revenue-threshold event: it fires once when the total ad revenue reaches value (USD).
 */
data class TaichiEventItem(
    val event_name: String,
    val value: Double,
    val platform: List<String>? = null,
    val adjust_token: String? = null,
)
