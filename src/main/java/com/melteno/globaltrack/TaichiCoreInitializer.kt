/*
 * Reads the revenue thresholds from a bundled asset and adds a DataStore and a TaichiCoreImp over
 * them to the global-track Koin application.
 */
package com.melteno.globaltrack

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melteno.common.global.model.config.GlobalTrackConfig
import com.melteno.common.global.model.statistics.Country
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import com.melteno.domain.globaltrack.di.GlobleTrackKoinContext
import com.melteno.globaltrack.di.PreferencesDataStoreDefinition
import org.koin.core.qualifier.named
import org.koin.dsl.module

object TaichiCoreInitializer {
    /** The revenue thresholds, a JSON array of TaichiEventItem. */
    const val CONFIG_ASSET = "TaichiConfigData.json"

    fun init(application: Application, country: Country, isTestMode: Boolean, globalTrackConfig: GlobalTrackConfig, firstLaunchTime: Long) {
        // The asset is parsed synchronously on the caller's thread; a missing asset makes open
        // throw IOException out of init.
        val items: List<TaichiEventItem> = application.assets.open(CONFIG_ASSET).bufferedReader().use {
            Gson().fromJson(it, object : TypeToken<List<TaichiEventItem>>() {}.type)
        }
        // loadModules adds to an existing application, so koinApplication must be assigned first,
        // and the named IODispatcher and a CoroutineScope must already be defined there for
        // TaichiCoreImp.
        GlobleTrackKoinContext.koinApplication.koin.loadModules(listOf(module {
            single(definition = PreferencesDataStoreDefinition)
            single<TaichiCore> { TaichiCoreImp(get(), items, get(named("IODispatcher")), get()) }
        }))
    }
}
