package com.melteno.statistics.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent

/**
 * The statistics core's own Koin application, built by StatisticsCoreInitializer.
 */
object StatisticsCoreKoinContext {
    lateinit var koinApplication: KoinApplication
}

abstract class StatisticsCoreKoinComponent : KoinComponent {
    override fun getKoin(): Koin = StatisticsCoreKoinContext.koinApplication.koin
}
