package com.melteno.domain.sdk.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent

/**
 * ToolKit's own Koin application, kept apart from any the host starts.
 */
object ToolkitKoinContext {
    lateinit var koinApplication: KoinApplication
}

abstract class ToolKitKoinComponent : KoinComponent {
    override fun getKoin(): Koin = ToolkitKoinContext.koinApplication.koin
}
