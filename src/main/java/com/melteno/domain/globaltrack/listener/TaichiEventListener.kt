/*
 * Callback receiving lists of TaichiEventItem, or a failure.
 */
package com.melteno.domain.globaltrack.listener

import com.melteno.data.taichi.datastore.model.TaichiEventItem

interface TaichiEventListener {
    fun onSuccess(taichiEvent: List<TaichiEventItem>)
    fun onError(t: Throwable)
}
