package com.melteno.eventusecase

import com.melteno.common.model.event.RepeatEventConfig
import unnamed.StatisticsDataEnum

/**
 * Built-in repeat events, used while none are stored.
 */
fun getRepeatEventConfigList(): List<RepeatEventConfig> = listOf(
    RepeatEventConfig("repeat_ad_10", "firebase", "", mapOf(StatisticsDataEnum.ADCOUNTNOBANNER.propertyName to 10.0)),
    RepeatEventConfig("repeat_victory_5", "firebase", "", mapOf(StatisticsDataEnum.VICTORYCOUNT.propertyName to 5.0)),
)
