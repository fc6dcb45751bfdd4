/*
 * Passes the wrapper and SDK versions of the networks in the Russia-mediation combine to DGAdLog.d
 * under the tag "version". init performs no network setup itself.
 */
package com.melteno.russiamediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object DGRussiaMediationHelper {

    fun init() {
        DGAdLog.d("version", "russia mediation combine自家封装版本 : 1.0.1")
        DGAdLog.d("version", "yandex自家封装版本 : 5.10.0.0.1")
        DGAdLog.d("version", "yandex版本 : 5.10.0.0")
        DGAdLog.d("version", "taurusx自家封装版本 : 1.1.1.1.0")
        DGAdLog.d("version", "tornerel adapter版本 : 1.1.1.1")
        DGAdLog.d("version", "taurusx版本 : 1.1.5")
        DGAdLog.d("version", "vk自家封装版本 : 5.22.1.0.0")
        DGAdLog.d("version", "vk版本 : 5.22.1.0")
    }

}
