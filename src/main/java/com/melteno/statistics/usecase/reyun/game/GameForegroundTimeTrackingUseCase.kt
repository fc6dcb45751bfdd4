package com.melteno.statistics.usecase.reyun.game

import android.app.Activity
import android.app.Application
import android.content.Context

import com.melteno.common.AppContext
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import com.melteno.googlead.common.utils.TKLog

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Game Foreground Time Tracking UseCase
 *
 * Tracks foreground time while the app is in the foreground and stops when the app goes to background.
 */
class GameForegroundTimeTrackingUseCase(

    private val ioDispatcher: CoroutineDispatcher,
    private val timeStatisticsRepository: TimeStatisticsRepository,
    private val saveAppFrontGroundTimeUsecase: SaveAppFrontGroundTimeUsecase,
    private val coroutineScope:CoroutineScope

) {

    private var scope: CoroutineScope? = null

    operator fun invoke(app: Application) {
        // here start to collect time
        AppContext.getInstance().registerAppLifecycleCallbacks(object :AppContext.AppLifecycleCallbacks{

                override fun onAppDidResume(context: Context) {
                    TKLog.d(TAG,"app on foreground")
                    // startTrackingTime stops any earlier session first, so repeated resumes never
                    // run two counting loops.
                    coroutineScope.launch(ioDispatcher) { startTrackingTime() }
                }

                override fun onAppDidPause(context: Context) {
                    TKLog.d(TAG,"app on background")
                    stopTrackingTime()
                }

                override fun onGameDidResume(activity: Activity) {

                }

                override fun onGameDidPause(activity: Activity) {

                }

                override fun onGameDidCreate(activity: Activity) {

                }

                override fun onGameDidDestroy(activity: Activity) {

                }

            })
        // Matches tracking to the state at registration instead of waiting for the next resume or
        // pause.
        coroutineScope.launch(ioDispatcher) {
            if (AppContext.getInstance().isAppDidPause()){
                TKLog.d(TAG,"app is on background")
                stopTrackingTime()
            }else{
                TKLog.d(TAG,"app is on foreground")
                startTrackingTime()
            }

        }
    }


    /**
     * start tracking time
     */
    suspend fun startTrackingTime() {
        synchronized(this) {

            // cancel any previous tracking
            stopTrackingTime()

            // a start that arrives after the app went to background must not count
            if (AppContext.getInstance().isAppDidPause()) return

            TKLog.d(TAG,"startTrackingTime")

            // A fresh scope for each session lets stopTrackingTime cancel just this loop and leave the
            // injected coroutineScope running.
            scope = CoroutineScope(ioDispatcher)
            scope?.launch(ioDispatcher) {

                // The stored total is read only once per session. Later ticks count up locally from it
                // and save it as seconds.
                val (value, unit) = timeStatisticsRepository.frontGroundTime.first()
                TKLog.d(TAG,"currentGameTime: $value unit: $unit")

                var currentGameTime = unit.toSeconds(value.toLong()).toInt()

                if( !isActive) return@launch

                // Each tick waits TICK_INTERVAL_MS (10000 ms, i.e. 10 s) and then adds 10 seconds, so
                // the two must change together. A pause before a tick finishes drops that partial
                // interval: with a stored 120, pausing after 25 s leaves 140.
                delay(TICK_INTERVAL_MS)

                do {


                    // add 10 seconds to current Foreground time
                    currentGameTime += 10
                    TKLog.d(TAG,"save time: $currentGameTime")
                    saveAppFrontGroundTimeUsecase.invoke(currentGameTime, TimeUnit.SECONDS)

                    if(!isActive) return@launch

                        delay(TICK_INTERVAL_MS)

                } while (true)
            }
        }
    }

    /**
     * stop tracking time
     */
    @Synchronized
    fun stopTrackingTime() {
        TKLog.d(TAG,"stopTrackingTime")
        scope?.cancel()
        // Clearing the scope makes a repeated stop a no-op.
        scope = null
    }

    companion object {
        const val TICK_INTERVAL_MS = 10000L
        const val TAG = "ForegroundTime"
    }
}
