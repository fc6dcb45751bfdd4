/*
 * Stores one EventConfig and a list of RepeatEventConfig as Gson JSON strings under two keys of a
 * single Preferences DataStore. Each read is a Flow that maps every preferences snapshot back to
 * objects, yielding null when the key is absent or the JSON will not parse. Each save serializes
 * inside a DataStore edit transaction and writes nothing if serialization throws. DataStore
 * failures are passed to ExceptionHandlerRegistry instead of being thrown to callers.
 */
package com.melteno.data.event.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.event.RepeatEventConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class EventDataSource(private val eventPreferences: DataStore<Preferences>) {

    fun getEventConfig(): Flow<EventConfig?> {
        // Building the flow does no I/O, so this outer catch only guards setup. Read failures show
        // up later in the catch operator, which passes them to the registry and emits no
        // substitute value.
        return try {
            eventPreferences.data
                .catch { e -> ExceptionHandlerRegistry.handleError(e) }
                .map { preferences ->
                    preferences[EVENT_CONFIG_KEY]?.let { jsonString ->
                        // Unparseable stored JSON is treated as no config
                        try {
                            Gson().fromJson(jsonString, EventConfig::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
                }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
            emptyFlow()
        }
    }

    suspend fun saveEventConfig(eventConfig: EventConfig) {
        try {
            // If serialization throws, json stays null and the edit leaves the stored value as it
            // was instead of clearing it.
            eventPreferences.edit { preferences ->
                val json = try {
                    Gson().toJson(eventConfig)
                } catch (e: Exception) {
                    null
                }
                if (json != null) {
                    preferences[EVENT_CONFIG_KEY] = json
                }
            }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    fun getRepeatEventConfigList(): Flow<List<RepeatEventConfig>?> {
        return try {
            eventPreferences.data
                .catch { e -> ExceptionHandlerRegistry.handleError(e) }
                .map { preferences ->
                    val jsonString = preferences[REPEAT_EVENT_CONFIG_KEY]
                    // An empty stored string is handled the same as a missing key.
                    if (jsonString.isNullOrEmpty()) {
                        null
                    } else {
                        // The TypeToken keeps the list's element type, which is erased at runtime;
                        // without it Gson would not build RepeatEventConfig elements.
                        val type = object : TypeToken<List<RepeatEventConfig>>() {}.type
                        // Unparseable stored JSON is treated as no list
                        try {
                            Gson().fromJson<List<RepeatEventConfig>>(jsonString, type)
                        } catch (e: Exception) {
                            null
                        }
                    }
                }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
            emptyFlow()
        }
    }

    suspend fun saveRepeatEventConfigList(eventConfigList: List<RepeatEventConfig>) {
        try {
            eventPreferences.edit { preferences ->
                val json = try {
                    Gson().toJson(eventConfigList)
                } catch (e: Exception) {
                    null
                }
                if (json != null) {
                    preferences[REPEAT_EVENT_CONFIG_KEY] = json
                }
            }
        } catch (e: Throwable) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    companion object {
        /**
         * These strings are the persisted key names, so renaming either one would leave already
         * saved JSON unread.
         */
        internal val EVENT_CONFIG_KEY = stringPreferencesKey("event_configs_v1")
        internal val REPEAT_EVENT_CONFIG_KEY = stringPreferencesKey("repeat_event_configs_v1")
    }
}
