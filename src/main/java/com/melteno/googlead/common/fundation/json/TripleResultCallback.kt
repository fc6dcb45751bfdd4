/*
 * Callback for an asynchronous operation that yields three results together or an exception.
 */
package com.melteno.googlead.common.fundation.json

interface TripleResultCallback<T, R, S> {
    fun onSuccess(result0: T, result1: R, result2: S)
    fun onFailure(error: Exception)
}
