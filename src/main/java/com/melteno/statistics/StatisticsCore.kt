/*
 * Declares the statistics contract: setters for level, victories, play time and revenue, a
 * StatisticsData flow, launch records, foreground time tracking with start and cancel calls, a
 * revenue config and ad view and click records.
 */
package com.melteno.statistics

import android.app.Application
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.common.model.toprevenue.TopRevenue
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.TimeUnit

interface StatisticsCore {
    // 统计计数器
    fun setPlayerLevel(level: Int)
    fun setVictoryCount(count: Int)
    /**
     * Takes the amount together with its TimeUnit, leaving any conversion to the implementation.
     */
    fun setGameTime(time: Int, unit: TimeUnit)
    fun updateRevenue(revenue: Double)
    val statisticsData: Flow<StatisticsData>
    fun onEvent(eventName: String)

    // 记录启动相关
    fun saveFirstLaunchTime(timestamp: Long)


    fun saveLastLaunchTime(time: Long)
    val firstLaunchTime: Long
    fun increaseAppOpenCount()

    // 前台时间计算
    fun startFrontGroundTimeTracking(application: Application)
    /**
     * Pairs with startFrontGroundTimeTracking, which is the call that receives the Application.
     */
    fun cancelFrontGroundTimeTracking()
    val frontGroundTime: Flow<Int>

    //配置信息
    @get:Throws(InterruptedException::class)
    val topRevenueConfig: TopRevenue?

    // 广告统计
    fun recordAdViewed(adType: AdType, adLevel: AdLevel?)
    /**
     * As with recordAdViewed, adLevel may be null.
     */
    fun recordAdClicked(adType: AdType, adLevel: AdLevel?)
}
