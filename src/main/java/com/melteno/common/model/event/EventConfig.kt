/*
 * Container holding the mutable list of event config items.
 */
package com.melteno.common.model.event

data class EventConfig(
    val eventConfigItemList: MutableList<EventConfigItem>
)
