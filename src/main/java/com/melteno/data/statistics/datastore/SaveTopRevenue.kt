/*
 * Stores a TopRevenue as Gson JSON under TOP_REVENUE in the preferences being edited.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.PreferenceKey
import com.google.gson.Gson

internal fun saveTopRevenue(
    preferences: MutablePreferences,
    newValues: TopRevenue,
) {
    val json = runCatching {
        Gson().toJson(newValues)
    }.getOrNull()
    // When toJson throws, json is null and the stored entry is left as it was.
    if (json != null) {
        preferences[PreferenceKey.TOP_REVENUE] = json
    }
}
