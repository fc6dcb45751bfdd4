/*
 * Starts a coroutine that forwards every list from TaichiCore's event flow to the listener; a
 * failure in the flow goes to onError, and collection then ends.
 */
package com.melteno.domain.globaltrack.usecase

import com.melteno.domain.globaltrack.listener.TaichiEventListener
import com.melteno.globaltrack.TaichiCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class SetTaichiEventListenerUsecase(
    private val taichiCore: TaichiCore,
    private val coroutineScope: CoroutineScope,
) {
    operator fun invoke(listener: TaichiEventListener) {
        coroutineScope.launch {
            taichiCore.taichiEvents.catch { listener.onError(it) }.collect { listener.onSuccess(it) }
        }
    }
}
