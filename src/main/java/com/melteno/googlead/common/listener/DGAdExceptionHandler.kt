/*
 * Hooks for reporting ad exceptions and for attaching custom key-value context to them.
 */
package com.melteno.googlead.common.listener

interface DGAdExceptionHandler {
    fun setExceptionCustomKey(key: String, value: String)
    fun onAdException(exception: Exception)
}
