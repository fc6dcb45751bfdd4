/*
 * Builds the statistics core's own Koin application and stores it in StatisticsCoreKoinContext,
 * from which StatisticsCoreKoinComponent subclasses resolve their dependencies instead of the
 * global Koin. Its one module registers an IO dispatcher and scope, the given country, four named
 * DataStores, the data sources and repositories built on them, and the use cases, all as
 * singletons created on first request. init must run before any component resolves anything,
 * because the lateinit field throws until it is set. A second call replaces the application, so
 * later lookups go to the new one and its fresh singletons.
 */
package com.melteno.statistics

import android.content.Context
import com.melteno.common.model.factory.DataStoreFactory
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.json.UrlJsonFetcher
import com.melteno.common.model.statistics.Country
import com.melteno.data.statistics.datastore.AdDataSource
import com.melteno.data.statistics.datastore.AdStatisticsDataSource
import com.melteno.data.statistics.datastore.EventDataSource
import com.melteno.data.statistics.datastore.GameTimeDataSource
import com.melteno.data.statistics.datastore.StatisticsDataSource
import com.melteno.data.statistics.datastore.TimeDataSource
import com.melteno.data.statistics.repository.AdStatisticsRepository
import com.melteno.data.statistics.repository.DataStoreAdStatisticsRepository
import com.melteno.data.statistics.repository.EventStatisticsRepository
import com.melteno.data.statistics.repository.EventStatisticsRepositoryImp
import com.melteno.data.statistics.repository.GameStatisticsRepository
import com.melteno.data.statistics.repository.GameStatisticsRepositoryImp
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import com.melteno.data.statistics.repository.TimeStatisticsRepositoryImp
import com.melteno.statistics.di.StatisticsCoreKoinContext
import com.melteno.statistics.usecase.reyun.GetStatisticsDataUsecase
import com.melteno.statistics.usecase.reyun.ad.*
import com.melteno.statistics.usecase.reyun.game.*
import com.melteno.statistics.usecase.reyun.revenue.*
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module

object StatisticsCoreInitializer {
    /** Base of <base>/<package>/top_v2.json; the system property "toolkit.topRevenueURL" overrides it. */
    const val TOP_REVENUE_URL = "https://revenue-config.example/toprevenue"

    fun init(context: Context, country: Country, isTestMode: Boolean) {
        // koinApplication builds an application without starting it globally, so these definitions
        // are reachable only through StatisticsCoreKoinContext.
        StatisticsCoreKoinContext.koinApplication = koinApplication {
            androidContext(context)
            modules(module {
                // Bound under the CoroutineDispatcher type so every ioDispatcher constructor
                // parameter receives Dispatchers.IO.
                single<CoroutineDispatcher> { Dispatchers.IO }
                // SupervisorJob keeps one failing launched write from cancelling the scope, so
                // writes launched later by the setter use cases still run.
                single { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
                // The country passed to init is the one instance injected wherever Country is
                // requested.
                single { country }
                // Registers one DataStore per entry under a string qualifier, each built from the
                // context, one injected dependency and the file name. The data sources below look
                // them up by the same keys.
                mapOf(
                    DataStoreKeys.EVENTS_DATA_STORE to DataStoreFileNames.EVENTS_PREFERENCES,
                    DataStoreKeys.STATISTICS_DATA_STORE to DataStoreFileNames.STATISTICS_PREFERENCES,
                    DataStoreKeys.TIME_DATA_STORE to DataStoreFileNames.TIME_PREFERENCES,
                    DataStoreKeys.AD_STATISTICS_DATA_STORE to DataStoreFileNames.AD_STATISTICS_PREFERENCES,
                ).forEach { (key, file) ->
                    single(named(key)) { DataStoreFactory.create(androidContext(), get(), file) }
                }
                // StatisticsDataSource and EventDataSource are bound by their own class and the
                // time and ad sources by interface, so requests must use those types.
                single { StatisticsDataSource(get(named(DataStoreKeys.STATISTICS_DATA_STORE))) }
                single<TimeDataSource> { GameTimeDataSource(get(named(DataStoreKeys.TIME_DATA_STORE))) }
                single<AdDataSource> { AdStatisticsDataSource(get(named(DataStoreKeys.AD_STATISTICS_DATA_STORE))) }
                single { EventDataSource(get(named(DataStoreKeys.EVENTS_DATA_STORE))) }
                single<JsonFetcher> { UrlJsonFetcher() }
                single<GameStatisticsRepository> {
                    // Positional get() calls resolve by parameter type. The top-revenue base is
                    // the system property when set, else the constant, so the !! cannot fail.
                    GameStatisticsRepositoryImp(get(), get(), get(), System.getProperty("toolkit.topRevenueURL", TOP_REVENUE_URL)!!, androidContext(), get())
                }
                single<TimeStatisticsRepository> { TimeStatisticsRepositoryImp(get(), get(), androidContext()) }
                single<AdStatisticsRepository> { DataStoreAdStatisticsRepository(get(), get(), get()) }
                single<EventStatisticsRepository> { EventStatisticsRepositoryImp(get(), get(), get()) }

                // singleOf fills each use case's constructor by type from the definitions above,
                // so a use case needing an unregistered type fails when first resolved, not at
                // init.
                singleOf(::RecordAdViewedUseCase)
                singleOf(::RecordAdClickedUseCase)
                singleOf(::GetAdCountNoBannerUsecase)
                singleOf(::GetAdClicksNoBannerUsecase)
                singleOf(::GetRewardAdCountUsecase)
                singleOf(::GetAdvancedInterstitialRewardedAdCountUsecase)
                singleOf(::GetMediumInterstitialRewardedAdCountUsecase)
                singleOf(::GetAnyInterstitialAdCountUsecase)
                singleOf(::GetMixedInterstitialAdCountUsecase)
                singleOf(::GetAppOpenCountUsecase)
                singleOf(::GetPlayerLevelUsecase)
                singleOf(::GetVictoryCountUsecase)
                singleOf(::GetGameDurationUsecase)
                singleOf(::GetLoginDaysUsecase)
                singleOf(::GetFirstLaunchTimeUsecase)
                singleOf(::SaveFirstLaunchTimeUsecase)
                singleOf(::SaveLastLaunchTimeUsecase)
                singleOf(::SaveAppFrontGroundTimeUsecase)
                singleOf(::IncreaseAppOpenCountUsecase)
                singleOf(::SetPlayerLevelUsecase)
                singleOf(::SetVictoryCountUsecase)
                singleOf(::GetLtvUsecase)
                singleOf(::GetTopRevenueUsecase)
                singleOf(::GetDayTopRevenueRankUsecase)
                singleOf(::GetAbsoluteRevenueMultiplierUsecase)
                singleOf(::GetTimeWindowUsecase)
                singleOf(::GameForegroundTimeTrackingUseCase)
                singleOf(::GetEventsUseCase)
                singleOf(::SetEventsUseCase)
                singleOf(::UpdateRevenueUsecase)
                singleOf(::GetStatisticsDataUsecase)
            })
        }
    }
}
