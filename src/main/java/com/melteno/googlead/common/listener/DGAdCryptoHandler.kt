/*
 * Two-way string transformation; NewDGAdJson uses decrypt on its bundled config assets.
 */
package com.melteno.googlead.common.listener

interface DGAdCryptoHandler {
    fun encrypt(text: String): String
    fun decrypt(text: String): String
}
