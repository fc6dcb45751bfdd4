/*
 * Keeps per-event counters as one JSON object string in a preferences DataStore, streamed as a
 * decoded map and merged with deltas.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.data.statistics.PreferenceKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Game event counts, a JSON map under event_count.
 */
class EventDataSource(private val eventsPreferences: DataStore<Preferences>) {

    fun getEventCount(): Flow<Map<String, Int>> =
        eventsPreferences.data.catch { emit(emptyPreferences()) }
            .map { parse(it[PreferenceKey.EVENT_COUNT]) }

    suspend fun updateEventCount(delta: Map<String, Int>) {
        try {
            // Reading and writing inside one edit keeps concurrent updates from losing counts,
            // since DataStore runs edits one at a time.
            eventsPreferences.edit { preferences ->
                val counts = parse(preferences[PreferenceKey.EVENT_COUNT]).toMutableMap()
                // Deltas add to the stored totals: stored {win: 2} plus {win: 3, lose: 1} stores
                // {win: 5, lose: 1}.
                delta.forEach { (name, n) -> counts[name] = (counts[name] ?: 0) + n }
                preferences[PreferenceKey.EVENT_COUNT] = Gson().toJson(counts)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Null, unparsable JSON or a JSON null all yield an empty map.
     */
    private fun parse(json: String?): Map<String, Int> = json?.let {
        runCatching { Gson().fromJson<Map<String, Int>>(it, object : TypeToken<Map<String, Int>>() {}.type) }.getOrNull()
    } ?: emptyMap()
}
