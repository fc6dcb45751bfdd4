/*
 * Counts whole seconds on one lazily created java.util.Timer and calls the listener once, when the
 * count reaches the set time. start resets progress to zero and schedules a fresh task. pause
 * cancels the task but keeps progress, and resume schedules a new task from that progress. Every
 * public state change and every tick run under this object's lock.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.utils.DGAdLog
import java.util.Timer
import java.util.TimerTask

class DGAdTimer {
    companion object {
        private const val STOP = 1
        const val TAG = "DGAdTimer"
        private const val RUN = 0
        private const val PAUSE = 2
        private const val TIME_DELAY = 0L
        private const val TIME_INTERVAL = 1000L
    }

    private var dgAdTimerListener: DGAdTimerListener? = null
    private var state: Int = STOP
    private val timer: Timer by lazy {
        Timer()
    }
    private var timerTask: TimerTask? = null

    private var allTime: Int = 0
    private var tempTime: Int = 0

    private fun createTimerTask() {
        timerTask = object : TimerTask() {
            override fun run() {
                synchronized(this@DGAdTimer) {
                    // A cancelled task may still be mid-run. This check makes it exit, so counting
                    // never doubles after a pause and resume.
                    if (timerTask !== this || state != RUN) {
                        return
                    }
                    // The first tick runs at once (delay 0). With setTime(3) the listener fires on
                    // the fourth tick, about three seconds after start; tempTime then passes
                    // allTime, so it never fires again.
                    if (allTime == tempTime) {
                        dgAdTimerListener?.onTimerResult()
                    }
                    tempTime++
                }
            }
        }
    }

    @Synchronized
    fun start() {
        // Resetting first clears progress and cancels any previous task before rescheduling.
        stop()
        DGAdLog.d(TAG, "开启间隔计时，时间${allTime}秒")
        state = RUN
        createTimerTask()
        timer.schedule(timerTask, TIME_DELAY, TIME_INTERVAL)
    }

    @Synchronized
    fun pause() {
        if (isPause()) {
            return
        }
        DGAdLog.d(TAG, "计时暂停，进度${tempTime}/${allTime}")
        state = PAUSE
        timerTask?.cancel()
    }

    @Synchronized
    fun resume() {
        if (isRun()) {
            return
        }
        // Once the listener has fired, tempTime exceeds allTime, so only start can count again.
        if (tempTime > allTime) {
            return
        }
        DGAdLog.d(TAG, "计时恢复，进度${tempTime}/${allTime}")
        state = RUN
        createTimerTask()
        timer.schedule(timerTask, TIME_DELAY, TIME_INTERVAL)
    }

    fun setTime(time: Int) {
        allTime = time
    }

    @Synchronized
    fun stop() {
        if (isStop()) {
            return
        }
        state = STOP
        timerTask?.cancel()
        tempTime = 0
    }

    fun setDGAdTimerListener(dgAdTimerListener: DGAdTimerListener) {
        this.dgAdTimerListener = dgAdTimerListener
    }

    private fun isRun() = state == RUN
    private fun isStop() = state == STOP
    private fun isPause() = state == PAUSE

    interface DGAdTimerListener {
        fun onTimerResult()
    }
}
