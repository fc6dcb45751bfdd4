/*
 * Finds the configured events that match the given statistics and consumes them. Matched items are
 * removed from the stored config, and the shortened config is saved back. On each call the
 * matcher's index is rebuilt from the freshly read config before matching.
 */
package com.melteno.eventusecase.usecase

import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.event.EventRepository
import com.melteno.eventusecase.matcher.CompleteMatchEventMatcher
import com.melteno.googlead.common.utils.TKLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.firstOrNull

class GetMatchedEventUsecase (
    private val eventRepository: EventRepository, private val ioDispatcher : CoroutineDispatcher,
    private val completeMatchEventMatcher: CompleteMatchEventMatcher, private val saveEventConfigUsecase: SaveEventConfigUsecase
){
    val mockData =  StatisticsData(5, 10.0, 10,15,10,1,10,110,
        10,10,10,10,10,10,10.0)

    suspend fun invoke(statisticsData: StatisticsData): Result<List<EventConfigItem>> {
            // Only the first emission of the repository flow is used; an empty flow gives null,
            // and the call returns a failure Result instead of throwing.
            val eventConfig = eventRepository.getEventConfig().firstOrNull()
            eventConfig?: return Result.failure(Error("eventConfig is null"))
            completeMatchEventMatcher.buildIndex(eventConfig = eventConfig)
            val matchedEvents = completeMatchEventMatcher.match(statisticsData, eventConfig = eventConfig)
            if (matchedEvents.isNotEmpty()) {
                TKLog.d(TAG,"invoke: matched success, events are: "+ matchedEvents)
                //移除所有匹配上的事件
                eventConfig.eventConfigItemList.removeAll(matchedEvents)
                saveEventConfigUsecase.invoke(eventConfig)
            } else {
                TKLog.i(TAG,"invoke: 未找到匹配的项")
            }
        // An empty list is still a success; only a missing config is reported as a failure.
        return Result.success(matchedEvents)
    }

    companion object{
        private const val TAG = "GetMatchedEventUsecase"
    }

}
