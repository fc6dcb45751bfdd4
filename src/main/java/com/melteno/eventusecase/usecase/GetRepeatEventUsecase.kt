/*
 * Picks the repeat-event configs whose conditions hold for the given statistics and returns what
 * deepCopy gives for each, wrapped in a Result. Configs come from the repository, or from
 * getRepeatEventConfigList() when it holds none. When any config matches, the matching entries in
 * that source list get the statistics attached, and the whole list is written back through
 * saveRepeatEventConfig. Any exception is logged and returned as a failure instead of being
 * thrown.
 */
package com.melteno.eventusecase.usecase

import com.melteno.common.model.event.RepeatEventConfig
import com.melteno.common.model.event.deepCopy
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.event.EventRepository
import com.melteno.eventusecase.getRepeatEventConfigList
import com.melteno.googlead.common.utils.TKLog

class GetRepeatEventUsecase(private val repository: EventRepository) {
    fun invoke(statisticsData: StatisticsData): Result<List<RepeatEventConfig>> {
        return try {
            // Stored configs take precedence; fall back to the built-in list when none are saved
            val configs = repository.getRepeatEventConfig().let {
                if (it.isNullOrEmpty()) getRepeatEventConfigList() else it
            }
            val resultList = configs
                .filter {
                    it.isConditionsSatisfied(statisticsData)
                }
                .map {
                    it.deepCopy()
                }
            // Nothing is saved when no config matches, so a fallback list is written to the
            // repository only once some entry applies.
            if (resultList.isNotEmpty()) {
                TKLog.d("ToolKit", "repeat event list matched: $resultList")
                configs.forEach {
                    // Matches are found by name and platform rather than by reference, because
                    // resultList holds what deepCopy returned. Two configs that share both are
                    // both updated.
                    if (resultList.any { data -> data.name == it.name && data.platform == it.platform }) {
                        it.statisticsData = statisticsData
                    }
                }
                repository.saveRepeatEventConfig(configs)
            }
            Result.success(resultList)
        } catch (e: Exception) {
            TKLog.e("ToolKit", "invoke: $e")
            Result.failure(e)
        }
    }
}
