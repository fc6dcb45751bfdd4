/*
 * Holds four data store identifier strings, named in parallel with the file name constants.
 */
package com.melteno.statistics

/**
 * store key
 */
object DataStoreKeys {
    const val EVENTS_DATA_STORE = "events_data_store"
    const val TIME_DATA_STORE = "time_data_store"
    const val STATISTICS_DATA_STORE = "statistics_data_store"
    const val AD_STATISTICS_DATA_STORE = "ad_statistics_data_store"
}
