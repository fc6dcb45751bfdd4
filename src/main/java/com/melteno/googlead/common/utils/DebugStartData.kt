/*
 * Mutable holder pairing a Long value with a success flag, defaulting to 0 and false.
 */
package com.melteno.googlead.common.utils

data class DebugStartData(var time: Long = 0, var isSuccess: Boolean = false)
