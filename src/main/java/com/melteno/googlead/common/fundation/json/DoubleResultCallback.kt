/*
 * Generic callback: success delivers two results, and failure delivers the first result with an
 * Exception.
 */
package com.melteno.googlead.common.fundation.json

interface DoubleResultCallback<T, R> {
    fun onSuccess(result0: T, result1: R)
    fun onFailure(result0: T, error: Exception)
}
