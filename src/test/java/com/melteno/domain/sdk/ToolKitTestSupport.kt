package com.melteno.domain.sdk

import android.app.Activity
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.event.Event
import com.melteno.common.model.event.EventListener
import com.melteno.common.model.statistics.StatisticsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Starts the toolkit as the app does (common SDK, a foreground activity, then ToolKit.init), offline. */
fun startToolKit(firstLaunchTime: Long = System.currentTimeMillis()) {
    System.setProperty("toolkit.eventConfigURL", "http://127.0.0.1:9/")
    System.setProperty("toolkit.topRevenueURL", "http://127.0.0.1:9")
    val app = RuntimeEnvironment.getApplication()
    AppContext.getInstance().onCreate(AppConfig(app, false, false))
    Robolectric.buildActivity(Activity::class.java).setup()
    ToolKit.init(app, ToolKitConfig("us", false, false, firstLaunchTime))
}

/** Collected on IO, as the app does: the snapshot's own blocking reads must not share this thread's event loop. */
fun awaitStatistics(timeoutMillis: Long = 40000, predicate: (StatisticsData) -> Boolean): StatisticsData = runBlocking(Dispatchers.IO) {
    withTimeout(timeoutMillis) { ToolKit.statisticsCore.statisticsData.first(predicate) }
}

/** The events the listener gets, with the snapshot each came with. */
class RecordingEventListener : EventListener {
    val events = java.util.concurrent.LinkedBlockingQueue<Pair<Event, StatisticsData>>()
    override fun onSuccess(eventList: List<Event>, statisticsData: StatisticsData) = eventList.forEach { events.add(it to statisticsData) }
    override fun onError(t: Throwable) {}

    /** Names received until all expected ones are in (or the timeout), then a short quiet period. */
    fun awaitNames(expected: Set<String>, timeoutMillis: Long = 30000): List<Pair<Event, StatisticsData>> {
        val got = mutableListOf<Pair<Event, StatisticsData>>()
        val end = System.currentTimeMillis() + timeoutMillis
        while (!got.map { it.first.name }.containsAll(expected) && System.currentTimeMillis() < end) {
            events.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS)?.let(got::add)
        }
        Thread.sleep(500)
        events.drainTo(got)
        return got
    }
}
