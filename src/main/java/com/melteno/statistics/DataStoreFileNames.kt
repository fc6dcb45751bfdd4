/*
 * Holds file names for four preference stores, each ending in the .preferences_pb suffix of
 * Preferences DataStore files.
 */
package com.melteno.statistics

/**
 * store preferences
 */
object DataStoreFileNames {
    const val EVENTS_PREFERENCES = "events_preferences.preferences_pb"
    const val STATISTICS_PREFERENCES = "statistics_preferences.preferences_pb"
    const val TIME_PREFERENCES = "time_preferences.preferences_pb"
    const val AD_STATISTICS_PREFERENCES = "ad_statistics_preferences.preferences_pb"
}
