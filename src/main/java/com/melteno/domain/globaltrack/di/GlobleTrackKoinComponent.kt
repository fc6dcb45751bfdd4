/*
 * Components extending the base class resolve from koinApplication, which must be assigned before
 * first use, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.melteno.domain.globaltrack.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent

/**
 * GlobalTrack's own Koin application.
 */
object GlobleTrackKoinContext {
    lateinit var koinApplication: KoinApplication
}

abstract class GlobleTrackKoinComponent : KoinComponent {
    override fun getKoin(): Koin = GlobleTrackKoinContext.koinApplication.koin
}
