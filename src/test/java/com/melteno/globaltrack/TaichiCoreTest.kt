/*
 * Creates two TaichiCoreImp instances on one DataStore, the second standing for the app after a
 * restart. Revenue of 1.5 sends t1. The second instance then adds 0.2 and 0.3; t1 must not be sent
 * again, and t2 goes out only once the stored total reaches its threshold.
 */
package com.melteno.globaltrack

import com.melteno.common.model.factory.DataStoreFactory
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The revenue total and the sent thresholds outlive a restart: nothing goes out twice. */
@RunWith(RobolectricTestRunner::class)
class TaichiCoreTest {
    @Test
    fun thresholdsSentBeforeARestartAreNotSentAgain() = runBlocking {
        val store = DataStoreFactory.create(RuntimeEnvironment.getApplication(), Dispatchers.IO, "taichi_test.preferences_pb")
        val items = listOf(TaichiEventItem("t1", 1.0), TaichiEventItem("t2", 2.0))
        val before = TaichiCoreImp(store, items, Dispatchers.IO, CoroutineScope(Dispatchers.IO))
        before.updateRevenue(1.5)
        assertEquals(listOf("t1"), withTimeout(20000) { before.taichiEvents.first() }.map { it.event_name })

        val after = TaichiCoreImp(store, items, Dispatchers.IO, CoroutineScope(Dispatchers.IO))
        // 1.5 + 0.2 gives about 1.7, under t2's 2.0, and t1 is already recorded as sent, so
        // nothing arrives within a second.
        after.updateRevenue(0.2)
        assertNull(withTimeoutOrNull(1000) { after.taichiEvents.first() })
        // Adding 0.3 brings the total to about 2.0, and only t2 is sent.
        after.updateRevenue(0.3)
        assertEquals(listOf("t2"), withTimeout(20000) { after.taichiEvents.first() }.map { it.event_name })
    }
}
