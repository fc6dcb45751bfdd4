/*
 * Expands each raw item and joins the results, in list order, into one EventConfig.
 */
package com.melteno.common.model.event

data class RawEventConfig(
    val items: List<RawEventConfigItem>
) {
    fun toEventConfig(): EventConfig {
        val configItems = mutableListOf<EventConfigItem>()
        items.forEach {
            configItems.addAll(it.toEventConfigItems())
        }
        return EventConfig(configItems)
    }
}
