/*
 * Single-method callback that carries no data and signals only through onCallback.
 */
package com.melteno.googlead.common.fundation.json

 interface Callback0 {
    fun onCallback()
}
