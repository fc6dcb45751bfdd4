package com.ixnotia.android

import android.app.Activity
import android.os.Looper
import com.dralerix.melteno.template.UnityFirebase
import com.melteno.analytics.firebase.AnalyticsFirebase
import com.melteno.analytics.firebase.FirebaseImpl
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.domain.sdk.ToolKit
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.zenbevio.melteno.UnitySta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the toolkit as the app does (common SDK, Firebase, a foreground activity, then ToolKitHelper.init after the IP lookup), offline. */
fun startToolKit() {
    System.setProperty("toolkit.eventConfigURL", "http://127.0.0.1:9/")
    System.setProperty("toolkit.topRevenueURL", "http://127.0.0.1:9")
    val app = RuntimeEnvironment.getApplication()
    AppContext.getInstance().onCreate(AppConfig(app, false, false, null as String?))
    AnalyticsFirebase.getInstance().init()
    UnitySta.onAppOpen()
    UnityFirebase.setImpl(FirebaseImpl())
    Robolectric.buildActivity(Activity::class.java).setup()
    ToolKitHelper.init(app, "us", true, true)
}

/** Polls fresh snapshots (read on IO, as the app does) with the main looper running, until one matches. */
fun awaitStatistics(timeoutMillis: Long = 40000, predicate: (StatisticsData) -> Boolean): StatisticsData {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val s = runBlocking(Dispatchers.IO) { withTimeout(10000) { ToolKit.statisticsCore.statisticsData.first() } }
        if (predicate(s)) return s
        if (System.currentTimeMillis() > end) throw AssertionError("no matching statistics: $s")
        Thread.sleep(200)
    }
}

/** The Firebase events logged (main looper run) once all expected names are in, or at the timeout, after a quiet half second. */
fun awaitFirebaseEvents(expected: Collection<String>, timeoutMillis: Long = 30000): List<String> {
    val analytics = AnalyticsFirebase.getInstance().firebaseAnalytics
    val end = System.currentTimeMillis() + timeoutMillis
    fun names() = synchronized(analytics) { shadowOf(Looper.getMainLooper()).idle(); analytics.eventNames.toList() }
    while (!names().containsAll(expected) && System.currentTimeMillis() < end) Thread.sleep(100)
    Thread.sleep(500)
    return names()
}

fun ad(type: DGAdType, grade: DGAdGrade, revenue: Double) = DGAdInfo().apply {
    adType = type
    adGrade = grade
    platform = DGAdPlatform.Admob
    this.revenue = revenue
    ecpm = revenue * 1000
    currency = "USD"
}
