/*
 * Starts the middle-mediation combine. It initializes Amazon only when an app key is supplied and
 * always initializes PubMatic. It then passes each bundled network's wrapper and SDK versions to
 * DGAdLog.d under the tag "version". Both helpers run before any logging, so an exception thrown
 * by either stops the version lines.
 */
package com.melteno.middlemediationcombine

import android.content.Context
import android.text.TextUtils
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.pubmaticadapter.PubMaticHelper

object DGMiddleMediationHelper {

    fun init(context: Context, amazonAppKey: String?) {
        // amazon init
        if (!TextUtils.isEmpty(amazonAppKey)) {
            // isEmpty returning false rules out null, so the !! cannot throw here.
            AmazonHelper.initAmazon(context, amazonAppKey!!)
        }
        // pubmatic init
        PubMaticHelper.initPubMatic(context)
        DGAdLog.d("version", "middle mediation combine自家封装版本 : 1.0.2")
        DGAdLog.d("version", "amazon自家封装版本 : 9.10.2.0.2")
        DGAdLog.d("version", "amazon adapter版本 : 9.10.2.0")
        DGAdLog.d("version", "amazon aps版本 : 9.10.2")
        DGAdLog.d("version", "fyber自家封装版本 : 8.2.7.1.1")
        DGAdLog.d("version", "fyber版本 : 8.2.7.1")
        DGAdLog.d("version", "mintegral自家封装版本 : 16.7.81.0.1")
        DGAdLog.d("version", "mintegral版本 : 16.7.81.0")
        DGAdLog.d("version", "unityads自家封装版本 : 4.12.0.0.1")
        DGAdLog.d("version", "unityads版本 : 4.12.0.0")
        DGAdLog.d("version", "pubmatic自家封装版本 : 3.4.0.1")
        DGAdLog.d("version", "pubmatic adapter版本 : 1.1.1")
        DGAdLog.d("version", "pubmatic版本 : 3.4.0")
        DGAdLog.d("version", "bidmachine自家封装版本 : 2.6.0.1.1")
        DGAdLog.d("version", "bidmachine版本 : 2.6.0.1")
    }

}
