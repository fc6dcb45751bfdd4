/*
 * Builds the Koin setup for global tracking: it binds the Android context, an IO dispatcher, one
 * shared IO coroutine scope and a fresh listener use case per request.
 */
package com.melteno.domain.globaltrack

import android.content.Context
import com.melteno.domain.globaltrack.usecase.SetTaichiEventListenerUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

/**
 * TaichiCore itself comes with TaichiCoreInitializer's module.
 */
fun koinApplicationDeclaration(context: Context): KoinAppDeclaration = {
    androidContext(context)
    modules(module {
        single<CoroutineDispatcher>(named("IODispatcher")) { Dispatchers.IO }
        single { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        // Resolution needs a TaichiCore definition, which this module does not declare, so another
        // module providing it must be loaded before use.
        factory { SetTaichiEventListenerUsecase(get(), get()) }
    })
}
