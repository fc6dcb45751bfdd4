/*
 * Feeds low-grade banner revenues through ToolKitHelper and checks which Taichi threshold events
 * Firebase logged. The first four revenues total 0.411, and only the first two names are expected.
 * Adding 0.6 and 2.0 raises the total to 3.011, and all three are expected. taichi_revenue_010
 * must carry a value of 0.1 in USD.
 */
package com.ixnotia.android

import com.melteno.analytics.firebase.AnalyticsFirebase
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T4: ad revenue through GlobalTrack fires each Taichi threshold event once, as the total passes it, to Firebase with its value. */
@RunWith(RobolectricTestRunner::class)
class GlobalTrackTaichiTest {
    private val taichi = listOf("taichi_revenue_001", "taichi_revenue_010", "taichi_revenue_100")

    @Test
    fun revenueThresholdsFireTaichiEventsOnce() {
        startToolKit()
        listOf(0.005, 0.006, 0.2, 0.2).forEach { ToolKitHelper.onAdRevenue(ad(DGAdType.Banner, DGAdGrade.Low, it)) }
        // The filter keeps duplicates, so equality with the sorted names also proves each fired
        // once and the third not yet.
        assertEquals(taichi.take(2), awaitFirebaseEvents(taichi.take(2)).filter { it in taichi }.sorted())

        ToolKitHelper.onAdRevenue(ad(DGAdType.Banner, DGAdGrade.Low, 0.6))
        ToolKitHelper.onAdRevenue(ad(DGAdType.Banner, DGAdGrade.Low, 2.0))
        assertEquals(taichi, awaitFirebaseEvents(taichi).filter { it in taichi }.sorted())
        val analytics = AnalyticsFirebase.getInstance().firebaseAnalytics
        // The params are looked up at the same index as the event name in the recorded log.
        val params = analytics.eventParams[analytics.eventNames.indexOf("taichi_revenue_010")]
        assertEquals(0.1, params.getDouble("value"), 1e-9)
        assertEquals("USD", params.getString("currency"))
    }
}
