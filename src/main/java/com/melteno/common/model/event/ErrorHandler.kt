/*
 * Single-method functional interface, so a lambda can receive reported errors.
 */
package com.melteno.common.model.event

fun interface ErrorHandler {
    fun onError(throwable: Throwable)
}
