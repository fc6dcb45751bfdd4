/*
 * Stores a RevenueData as Gson JSON under KEY_REVENUE_DATA in the preferences being edited.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.data.statistics.PreferenceKey
import com.google.gson.Gson

internal fun updateRevenueData(
    preferences: MutablePreferences,
    newValue: RevenueData,
) {
    val json = runCatching {
        Gson().toJson(newValue)
    }.getOrNull()
    // If toJson threw, json is null and the existing entry stays untouched.
    if (json != null) { preferences[PreferenceKey.KEY_REVENUE_DATA] = json }
}
