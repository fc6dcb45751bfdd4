/*
 * Exposes game and ad statistics to the app by forwarding each call to a use case that Koin
 * injects lazily on first access. Most calls wrap their use case in a try block and pass any
 * failure to ExceptionHandlerRegistry instead of throwing it back to the caller. The injected
 * Country is shared by the revenue update and the statistics data stream. Foreground time tracking
 * is started with an Application and stopped through the same tracking use case, and the tracked
 * duration reaches callers as a Flow.
 */
package com.melteno.statistics

import android.app.Application

import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import com.melteno.common.model.statistics.Country
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.statistics.di.StatisticsCoreKoinComponent
import com.melteno.statistics.usecase.reyun.GetStatisticsDataUsecase
import com.melteno.statistics.usecase.reyun.ad.RecordAdClickedUseCase
import com.melteno.statistics.usecase.reyun.ad.RecordAdViewedUseCase
import com.melteno.statistics.usecase.reyun.game.GameForegroundTimeTrackingUseCase
import com.melteno.statistics.usecase.reyun.game.GetFirstLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.GetGameDurationUsecase
import com.melteno.statistics.usecase.reyun.game.IncreaseAppOpenCountUsecase
import com.melteno.statistics.usecase.reyun.game.SaveAppFrontGroundTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SaveFirstLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SaveLastLaunchTimeUsecase
import com.melteno.statistics.usecase.reyun.game.SetEventsUseCase
import com.melteno.statistics.usecase.reyun.game.SetPlayerLevelUsecase
import com.melteno.statistics.usecase.reyun.game.SetVictoryCountUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetTopRevenueUsecase
import com.melteno.statistics.usecase.reyun.revenue.UpdateRevenueUsecase

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first

import org.koin.core.component.inject

/**
 * Each injected field below is resolved through the Koin component this class extends, so the
 * class takes no constructor arguments.
 */
class StatisticsCoreImp : StatisticsCoreKoinComponent(), StatisticsCore {
    companion object {
        private const val TAG = "[Sta]StatisticsCore"
    }

    /**
     * Because inject() is lazy, a missing or failing definition only surfaces when a method first
     * reads the field, inside that method's try block if it has one.
     */
    private val saveAppFrontGroundTimeUsecase: SaveAppFrontGroundTimeUsecase by inject()
    private val gameForegroundTimeTrackingUseCase: GameForegroundTimeTrackingUseCase by inject()
    private val setVictoryCountUsecase: SetVictoryCountUsecase by inject()
    private val recordAdViewedUseCase: RecordAdViewedUseCase by inject()
    private val updateRevenueUsecase: UpdateRevenueUsecase by inject()
    private val getStatisticsDataUsecase: GetStatisticsDataUsecase by inject()
    private val recordAdClickedUseCase: RecordAdClickedUseCase by inject()
    private val setPlayerLevelUsecase: SetPlayerLevelUsecase by inject()
    private val increaseAppOpenCountUsecase: IncreaseAppOpenCountUsecase by inject()
    private val getTopRevenueUsecase: GetTopRevenueUsecase by inject()
    private val getFirstLaunchTimeUsecase: GetFirstLaunchTimeUsecase by inject()
    private val saveFirstLaunchTimeUsecase: SaveFirstLaunchTimeUsecase by inject()
    private val saveLastLaunchTimeUsecase: SaveLastLaunchTimeUsecase by inject()
    private val getGameDurationUsecase: GetGameDurationUsecase by inject()
    private val setEventsUseCase: SetEventsUseCase by inject()
    /**
     * Both updateRevenue and statisticsData read this value, so revenue is written and reported
     * against the same country.
     */
    private val country: Country by inject()

    override fun onEvent(eventName: String) {
        try {
            setEventsUseCase(eventName)
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun setGameTime(time: Int, unit: TimeUnit) {
        try {
            saveAppFrontGroundTimeUsecase(time, unit)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun startFrontGroundTimeTracking(application: Application) {
        try {
            // Starting here and stopping in cancelFrontGroundTimeTracking use the same lazily
            // created use case instance, so a stop call acts on the tracking started by this call.
            gameForegroundTimeTrackingUseCase(application)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override val frontGroundTime: Flow<Int> get() {
        return try {
            getGameDurationUsecase()
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
            // On failure callers get a flow that completes with no values, so collectors simply
            // receive nothing rather than an exception.
            emptyFlow<Int>()
        }
    }

    override fun cancelFrontGroundTimeTracking() {
        try {
            gameForegroundTimeTrackingUseCase.stopTrackingTime()
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun setVictoryCount(count: Int) {
        try {
            setVictoryCountUsecase(count)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun recordAdViewed(adType: AdType, adLevel: AdLevel?) {
        try {
            recordAdViewedUseCase(adType, adLevel)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun updateRevenue(revenue: Double) {
        try {
            updateRevenueUsecase(revenue, country)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * There is no try block here, so a failure while building the flow reaches the caller. Each
     * read calls the use case again.
     */
    override val statisticsData: Flow<StatisticsData> get() = getStatisticsDataUsecase(country)

    override fun recordAdClicked(adType: AdType, adLevel: AdLevel?) {
        try {
            recordAdClickedUseCase(adType, adLevel)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun setPlayerLevel(level: Int) {
        try {
            setPlayerLevelUsecase(level)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun increaseAppOpenCount() {
        // There is no try block here either, so any exception from the use case propagates to the
        // caller.
        increaseAppOpenCountUsecase()
    }

    /**
     * runBlocking blocks the calling thread until the flow emits its first value. If the flow
     * completes without emitting, first() throws NoSuchElementException, and nothing here catches
     * it.
     */
    @get:Throws(InterruptedException::class)
    override val topRevenueConfig: TopRevenue? get() {
        return runBlocking {
            getTopRevenueUsecase().first()
        }
    }

    override val firstLaunchTime: Long get() {
        // Exceptions from the use case are not caught and reach the caller.
        return getFirstLaunchTimeUsecase()
    }

    override fun saveFirstLaunchTime(timestamp: Long) {
        try {
            // Failures are handed to the registry, so the caller is not told whether the timestamp
            // was stored.
            saveFirstLaunchTimeUsecase(timestamp)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    override fun saveLastLaunchTime(time: Long) {
        try {
            // As in saveFirstLaunchTime, a failed save is only reported to the registry and the
            // caller continues normally.
            saveLastLaunchTimeUsecase(time)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }
}
