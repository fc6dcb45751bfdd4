/*
 * A process-wide singleton that sets up tracking once. It stores the first-launch time, maps the
 * configured country string to a Country, builds a Koin application and starts the global Koin
 * context if none is running, then passes the config to TaichiCoreInitializer. taichiCore and the
 * listener use case are resolved lazily through the Koin component, so setTaichiEventListener
 * depends on init having built Koin first. Any exception in init is printed and swallowed.
 */
package com.melteno.domain.globaltrack

import android.app.Application
import android.content.Context
import android.util.Log
import com.melteno.common.global.model.config.GlobalTrackConfig
import com.melteno.common.global.model.statistics.Country
import com.melteno.domain.globaltrack.di.GlobleTrackKoinComponent
import com.melteno.domain.globaltrack.di.GlobleTrackKoinContext
import com.melteno.domain.globaltrack.listener.TaichiEventListener
import com.melteno.domain.globaltrack.usecase.SetTaichiEventListenerUsecase
import com.melteno.globaltrack.TaichiCore
import com.melteno.globaltrack.TaichiCoreInitializer
import kotlin.properties.Delegates
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.dsl.koinApplication

object GlobalTrack : GlobleTrackKoinComponent() {
    const val TAG = "GlobalTrack"
    val taichiCore: TaichiCore by inject()
    val setTaichiEventListenerUsecase: SetTaichiEventListenerUsecase by inject()
    private var isInitialized = false
    lateinit var currentCountry: Country
    var firstLaunchTime: Long by Delegates.notNull()
    fun init(application: Application, globalTrackConfig: GlobalTrackConfig,firstLaunchTime: Long) {
        try {
            // Repeated calls return here, so the first config, country and firstLaunchTime stay in
            // effect.
            if (isInitialized) {
                Log.i(TAG, "init: already initialized")
                return
            }
            this.firstLaunchTime = firstLaunchTime
            Log.d(TAG, "init: test mode enabled: ${globalTrackConfig.isTestMode}")
            // 将国家字符串转换为Country枚举
            currentCountry = try {
                // valueOf needs an exact, case-sensitive constant name; any string that doesn't
                // match, including one with different letter case, throws and falls back to
                // UNKNOWN.
                Country.valueOf(globalTrackConfig.country)
            } catch (e: Exception) {
                // 如果无法转换，使用UNKNOWN
                Country.UNKNOWN
            }

            // 初始化Koin（如果尚未初始化）
            val appContext = application.applicationContext
            
            // 初始化 Koin
            initKoinApplication(appContext)

            // If the host already started a global Koin context, this module's application is
            // built but not registered globally.
            if (!isKoinStarted()) {
                GlobalContext.startKoin(GlobleTrackKoinContext.koinApplication)
            }

            // 初始化 Taichi 核心
            TaichiCoreInitializer.init(application,currentCountry,globalTrackConfig.isTestMode,globalTrackConfig,firstLaunchTime = firstLaunchTime)
            // This is reached only when every step above returns normally; a throw leaves the flag
            // false, so a later init call runs the whole setup again.
            isInitialized = true

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun isKoinStarted() : Boolean {
        return GlobalContext.getOrNull() != null
    }

    /**
     * 初始化 Koin 应用
     */
    private fun initKoinApplication(
        context: android.content.Context
    ) {
        try {
            // A failure here is printed and not rethrown, so init still goes on to the startKoin
            // check.
            GlobleTrackKoinContext.koinApplication = koinApplication(koinApplicationDeclaration(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The use case is injected on first access, so a failure to resolve it, for example before
     * init, is caught here and printed.
     */
    fun setTaichiEventListener(eventListener: TaichiEventListener) {
        try {
            // 设置监听器
            setTaichiEventListenerUsecase.invoke(eventListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取 GlobalTrack 版本号
     */
    fun getVersion(): String {
        return "1.0.0"
    }
}
