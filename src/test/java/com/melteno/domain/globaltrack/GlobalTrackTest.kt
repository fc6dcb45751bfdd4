package com.melteno.domain.globaltrack

import com.melteno.common.global.model.config.GlobalTrackConfig
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import com.melteno.domain.globaltrack.listener.TaichiEventListener
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** T4: ad revenue through GlobalTrack fires each Taichi threshold event once, as the total passes it. */
@RunWith(RobolectricTestRunner::class)
class GlobalTrackTest {
    @Test
    fun revenueThresholdsFireTaichiEventsOnce() {
        val sent = LinkedBlockingQueue<String>()
        GlobalTrack.init(RuntimeEnvironment.getApplication(), GlobalTrackConfig("us", false, true), 0L)
        GlobalTrack.setTaichiEventListener(object : TaichiEventListener {
            override fun onSuccess(taichiEvent: List<TaichiEventItem>) = taichiEvent.forEach { sent.add(it.event_name) }
            override fun onError(t: Throwable) = throw AssertionError(t)
        })
        listOf(0.005, 0.006, 0.2, 0.2).forEach { GlobalTrack.taichiCore.updateRevenue(it) }
        val first = setOf(sent.poll(30, TimeUnit.SECONDS), sent.poll(30, TimeUnit.SECONDS))
        assertEquals(setOf("taichi_revenue_001", "taichi_revenue_010"), first)
        GlobalTrack.taichiCore.updateRevenue(0.6)
        assertEquals("taichi_revenue_100", sent.poll(30, TimeUnit.SECONDS))
        GlobalTrack.taichiCore.updateRevenue(2.0)
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS))
    }
}
