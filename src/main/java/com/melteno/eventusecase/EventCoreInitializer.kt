/*
 * Builds the event core's private Koin application and then starts loading the event config. The
 * module wires an IO dispatcher, one IO scope, a preferences DataStore, the event data source, a
 * URL fetcher, the repository, the matcher and the use cases, each as a single. The repository
 * receives the config base URL, taken from a system property when that property is set. init must
 * run before anything resolves from EventCoreKoinContext.
 */
package com.melteno.eventusecase

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.json.UrlJsonFetcher
import com.melteno.common.model.statistics.Country
import com.melteno.data.event.EventRepository
import com.melteno.data.event.EventRepositoryImp
import com.melteno.data.event.datastore.EventDataSource
import com.melteno.eventusecase.di.DataStoreProvider
import com.melteno.eventusecase.di.EventCoreKoinContext
import com.melteno.eventusecase.matcher.CompleteMatchEventMatcher
import com.melteno.eventusecase.usecase.GetEventConfigUsecase
import com.melteno.eventusecase.usecase.GetMatchedEventUsecase
import com.melteno.eventusecase.usecase.GetRepeatEventUsecase
import com.melteno.eventusecase.usecase.SaveEventConfigUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module

object EventCoreInitializer {
    /** Base of <base><package>.v3.json; the system property "toolkit.eventConfigURL" overrides it. */
    const val EVENT_CONFIG_URL = "https://revenue-config.example/eventconfig/"

    fun init(context: Context, country: Country, toolKitConfig: ToolKitConfig) {
        val io = named("IODispatcher")
        // Assigning a new application replaces any earlier one, so a second init rebuilds every
        // single.
        EventCoreKoinContext.koinApplication = koinApplication {
            androidContext(context)
            modules(module {
                single<CoroutineDispatcher>(io) { Dispatchers.IO }
                single { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
                single<DataStore<Preferences>>(definition = DataStoreProvider)
                singleOf(::EventDataSource)
                single<JsonFetcher> { UrlJsonFetcher() }
                single<EventRepository> {
                    // getProperty returns the default when the property is unset, so the !! never
                    // throws here.
                    EventRepositoryImp(androidContext(), get(), get(io), get(), System.getProperty("toolkit.eventConfigURL", EVENT_CONFIG_URL)!!, get())
                }
                singleOf(::CompleteMatchEventMatcher)
                singleOf(::GetEventConfigUsecase)
                singleOf(::SaveEventConfigUsecase)
                single { GetMatchedEventUsecase(get(), get(io), get(), get()) }
                singleOf(::GetRepeatEventUsecase)
            })
        }
        // Resolving the repository here creates it and starts loading with the Context; it runs
        // only after koinApplication is assigned, so the repository's dependencies can resolve.
        EventCoreKoinContext.koinApplication.koin.get<EventRepository>().loadEventConfig(context)
    }
}
