/*
 * Implements EventCore by handing each call to a use case injected through Koin, so the class
 * keeps no event state of its own. The matched-event list is read by suspending, while the stored
 * config is read by blocking the caller. Save errors are reported through ExceptionHandlerRegistry
 * instead of being thrown.
 */
package com.melteno.eventusecase

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.eventusecase.di.EventCoreKoinComponent
import com.melteno.eventusecase.usecase.GetEventConfigUsecase
import com.melteno.eventusecase.usecase.GetMatchedEventUsecase
import com.melteno.eventusecase.usecase.GetRepeatEventUsecase
import com.melteno.eventusecase.usecase.SaveEventConfigUsecase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking
import org.koin.core.component.inject

internal class EventCoreImp : EventCoreKoinComponent(), EventCore {

    private val getEventConfigUsecase: GetEventConfigUsecase by inject()

    private val getMatchedEventUsecase: GetMatchedEventUsecase by inject()

    private val getRepeatEventUsecase: GetRepeatEventUsecase by inject()

    private val saveEventConfigUsecase: SaveEventConfigUsecase by inject()

    private val coroutineScope: CoroutineScope by inject()

    /**
     * Matching also removes the matched items from the stored config and saves it, so a second
     * call with the same statistics can return fewer events.
     */
    override suspend fun getEventList(statisticsData: StatisticsData): Result<List<EventConfigItem>> { // 当前待处理的事件
         return getMatchedEventUsecase.invoke(statisticsData)
    }

    override fun saveEventConfig(eventConfig: EventConfig) {
        // Any exception from the save goes to ExceptionHandlerRegistry and is not rethrown, so
        // callers get no sign that the save failed.
        try {
            saveEventConfigUsecase.invoke(eventConfig)
        }catch (e: Exception){
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    @Throws(InterruptedException::class)
    override fun getEventConfig(): EventConfig {
        // Blocks the calling thread until the stored config flow emits its first value. A null
        // value, or a flow that ends on a read error without one, gives an empty config, so this
        // never returns null.
        return runBlocking {
            getEventConfigUsecase.invoke().firstOrNull() ?: EventConfig(ArrayList())
        }
    }

    /**
     * There is no wrapper here, so callers get exactly what GetRepeatEventUsecase.invoke returns.
     */
    override fun getRepeatEventList(statisticsData: StatisticsData) =
        getRepeatEventUsecase.invoke(statisticsData)
}
