/*
 * Extends the rewarded and general ad callbacks with SDK initialization start and completion, each
 * identified by a name.
 */
package com.melteno.googlead.common.listener

interface DGAdManagerListener : DGRewardedAdListener {
    fun onSdkInitStart(name: String)
    fun onSdkInitComplete(name: String)
}
