/*
 * Callback for an asynchronous operation that yields one result or an exception.
 */
package com.melteno.googlead.common.fundation.json

interface SingleResultCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(error: Exception)
}
