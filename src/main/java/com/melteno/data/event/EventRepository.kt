/*
 * Storage contract for the event config, read as a flow, and for repeat event configs, whose
 * blocking read and write can be interrupted.
 */
package com.melteno.data.event

import android.content.Context
import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.RepeatEventConfig
import kotlinx.coroutines.flow.Flow

interface EventRepository {
    fun saveEventConfig(eventConfig: EventConfig)
    fun getEventConfig(): Flow<EventConfig?>
    fun loadEventConfig(context: Context)

    @Throws(InterruptedException::class)
    fun getRepeatEventConfig(): List<RepeatEventConfig>?

    @Throws(InterruptedException::class)
    fun saveRepeatEventConfig(repeatEventConfigList: List<RepeatEventConfig>)
}
