/*
 * Passes the wrapper and SDK versions of each network in the low-mediation combine to DGAdLog.d
 * under the tag "version". init takes no arguments and sets up no network, so repeated calls only
 * repeat these lines.
 */
package com.melteno.lowmediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object DGLowMediationHelper {

    fun init() {
        DGAdLog.d("version", "low mediation combine自家封装版本 : 1.0.2")
        DGAdLog.d("version", "chartboost自家封装版本 : 9.7.0.1.1")
        DGAdLog.d("version", "chartboost版本 : 9.7.0.1")
        DGAdLog.d("version", "bytedance自家封装版本 : 5.6.0.4.0.1")
        DGAdLog.d("version", "bytedance版本 : 5.6.0.4.0")
        DGAdLog.d("version", "vungle自家封装版本 : 6.11.0.1.1")
        DGAdLog.d("version", "vungle版本 : 6.11.0.1")
        DGAdLog.d("version", "verve自家封装版本 : 3.0.2.0.1")
        DGAdLog.d("version", "verve版本 : 3.0.2.0")
        DGAdLog.d("version", "smaato自家封装版本 : 22.6.3.0.1")
        DGAdLog.d("version", "smaato版本 : 22.6.3.0")
        DGAdLog.d("version", "ironsource自家封装版本 : 7.3.1.1.0.1")
        DGAdLog.d("version", "ironsource版本 : 7.3.1.1.0")
        DGAdLog.d("version", "bigo自家封装版本 : 4.0.2.0.1")
        DGAdLog.d("version", "bigo版本 : 4.0.2")
        DGAdLog.d("version", "moloco自家封装版本 : 2.3.0.0.1")
        DGAdLog.d("version", "moloco版本 : 2.3.0.0")
        // zMaticoo logs three entries, with an adapter version between its wrapper and SDK
        // versions, where every other network here logs two.
        DGAdLog.d("version", "zMaticoo自家封装版本 : 1.8.1.1.0")
        DGAdLog.d("version", "zMaticoo适配器版本 : 1.0.8")
        DGAdLog.d("version", "zMaticoo版本 : 1.8.1.1")
    }

}
