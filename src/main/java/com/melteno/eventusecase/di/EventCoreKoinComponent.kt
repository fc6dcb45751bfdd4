package com.melteno.eventusecase.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent

/**
 * The event core's own Koin application, built by EventCoreInitializer.
 */
object EventCoreKoinContext {
    lateinit var koinApplication: KoinApplication
}

abstract class EventCoreKoinComponent : KoinComponent {
    override fun getKoin(): Koin = EventCoreKoinContext.koinApplication.koin
}
