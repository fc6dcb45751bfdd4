/*
 * Accumulates revenue and emits each TaichiEventItem once its threshold is reached. updateRevenue
 * launches an IO coroutine that holds a mutex, updates the stored total and the sent names in one
 * DataStore edit, and then queues the newly reached items in an unlimited channel read through
 * taichiEvents.
 */
package com.melteno.globaltrack

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

interface TaichiCore {
    fun updateRevenue(revenue: Double)

    /** Each list holds the items whose threshold the total revenue has just reached; kept until collected. */
    val taichiEvents: Flow<List<TaichiEventItem>>
}

/**
 * Keeps the total revenue and the names of the items already sent in the taichi DataStore, so each
 * item goes out once.
 */
class TaichiCoreImp(
    private val dataStore: DataStore<Preferences>,
    private val items: List<TaichiEventItem>,
    private val ioDispatcher: CoroutineDispatcher,
    private val coroutineScope: CoroutineScope,
) : TaichiCore {
    private val reachedItems = Channel<List<TaichiEventItem>>(Channel.UNLIMITED)
    /**
     * receiveAsFlow delivers each batch to only one collector; with several collectors, the
     * batches are split among them.
     */
    override val taichiEvents: Flow<List<TaichiEventItem>> = reachedItems.receiveAsFlow()
    private val mutex = Mutex()

    override fun updateRevenue(revenue: Double) {
        coroutineScope.launch(ioDispatcher) {
            // The lock spans both the edit and the send, so one update's batch is sent before the
            // next update edits.
            mutex.withLock {
                var reached = emptyList<TaichiEventItem>()
                dataStore.edit {
                    val total = (it[TOTAL_REVENUE] ?: 0.0) + revenue
                    val sent = it[SENT_EVENTS] ?: emptySet()
                    // Example: with items at 1.0 and 5.0, a stored total of 0.8 plus 0.5 gives
                    // 1.3, so only the 1.0 item is reached; names already in sent are skipped.
                    reached = items.filter { item -> item.value <= total && item.event_name !in sent }
                    it[TOTAL_REVENUE] = total
                    it[SENT_EVENTS] = sent + reached.map { item -> item.event_name }
                }
                // Sending after the edit commits means a batch goes out only once its names are
                // stored as sent; if the edit throws, nothing is sent.
                if (reached.isNotEmpty()) reachedItems.send(reached)
            }
        }
    }

    companion object {
        val TOTAL_REVENUE = doublePreferencesKey("taichi_total_revenue")
        val SENT_EVENTS = stringSetPreferencesKey("taichi_sent_events")
    }
}
