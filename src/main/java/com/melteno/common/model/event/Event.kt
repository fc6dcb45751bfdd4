package com.melteno.common.model.event

/**
 * An event to send out; reportRatio is a percent (0..100).
 */
data class Event(
    val name: String,
    val platform: String,
    val adjust: String,
    val reportRatio: Double,
    val needReportState: Boolean = false,
)
