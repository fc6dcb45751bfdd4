/*
 * Stores a list of AverageDayRank as Gson JSON under AVERAGE_DAY_RANK in the preferences being
 * edited.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.data.statistics.PreferenceKey
import com.google.gson.Gson

fun saveAverageDayRankList(
    preferences: MutablePreferences,
    newValue: List<AverageDayRank>,
) {
    val json = runCatching {
        Gson().toJson(newValue)
    }.getOrNull()
    // If serialization fails, nothing is written and any earlier value stays.
    json?.let {
        preferences[PreferenceKey.AVERAGE_DAY_RANK] = it
    }
}
