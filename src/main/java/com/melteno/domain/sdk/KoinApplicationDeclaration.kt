/*
 * Declares the SDK's Koin module: the Android context, an IO dispatcher, one shared IO scope,
 * single statistics and event cores, and a new SetEventListenerUsecase per request.
 */
package com.melteno.domain.sdk

import android.content.Context
import com.melteno.domain.sdk.usecase.SetEventListenerUsecase
import com.melteno.eventusecase.EventCore
import com.melteno.eventusecase.EventCoreImp
import com.melteno.statistics.StatisticsCore
import com.melteno.statistics.StatisticsCoreImp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

fun koinApplicationDeclaration(context: Context): KoinAppDeclaration = {
    androidContext(context)
    modules(module {
        single<CoroutineDispatcher>(named("IODispatcher")) { Dispatchers.IO }
        single { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        single<StatisticsCore> { StatisticsCoreImp() }
        single<EventCore> { EventCoreImp() }
        // The first argument is pinned to the named IODispatcher; the other three are resolved by
        // their parameter types.
        factory { SetEventListenerUsecase(get(named("IODispatcher")), get(), get(), get()) }
    })
}
