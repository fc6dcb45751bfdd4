/*
 * A singleton entry point that configures the SDK once. It stores the config in Setting, registers
 * itself with ExceptionHandlerRegistry, parses the country, builds Koin and starts it if needed,
 * initializes the statistics and event cores, reconciles the first-launch time, starts
 * foreground-time tracking and counts an app open. The order matters because statisticsCore is
 * lazily injected and is first touched only after Koin and the core initializers have run. onError
 * logs each error when logging is enabled and forwards it to the listener stored by
 * setEventListener.
 */
package com.melteno.domain.sdk

import android.app.Application
import android.content.Context
import com.melteno.common.model.config.Setting
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.event.ErrorHandler
import com.melteno.common.model.event.EventListener
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.statistics.Country
import com.melteno.domain.sdk.di.ToolKitKoinComponent
import com.melteno.domain.sdk.di.ToolkitKoinContext
import com.melteno.domain.sdk.usecase.SetEventListenerUsecase
import com.melteno.eventusecase.EventCore
import com.melteno.eventusecase.EventCoreInitializer
import com.melteno.googlead.common.utils.TKLog
import com.melteno.statistics.StatisticsCore
import com.melteno.statistics.StatisticsCoreInitializer
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.dsl.koinApplication

object ToolKit : ToolKitKoinComponent(), ErrorHandler {
    const val TAG = "ToolKit"

    val statisticsCore: StatisticsCore by inject()

    val eventCore: EventCore by inject()
    val setEventListenerUsecase: SetEventListenerUsecase by inject()
    private val coroutinescope: CoroutineScope by inject()

    private var isInitialized = false
    private var eventListener: EventListener? = null

    lateinit var currentCountry: Country
    fun init(application: Application, toolKitConfig: ToolKitConfig) {
        try {
            // This runs before the isInitialized check, so every call replaces Setting.config,
            // even when the rest of setup is skipped.
            Setting.config = toolKitConfig
            if (isInitialized) {
                TKLog.i(TAG, "init: already initialized")
                return
            }
            TKLog.d(TAG, "init: test mode enabled: ${toolKitConfig.isTestMode} version:${getVersion()}")
            ExceptionHandlerRegistry.registerErrorHandler(this)
            // 将国家字符串转换为Country枚举
            currentCountry = try {
                // Any country string that is not an exact constant name yields UNKNOWN.
                Country.valueOf(toolKitConfig.country)
            } catch (e: Exception) {
                Country.UNKNOWN
            }

            // 初始化Koin（如果尚未初始化）
            val appContext = application.applicationContext
            
            // 初始化 Koin
            initKoinApplication(appContext)

            // The global context is started only when none exists, so a host's own Koin setup is
            // left in place.
            if (!isKoinStarted()) {
                GlobalContext.startKoin(ToolkitKoinContext.koinApplication)
            }

            // The cores are initialized before initLaunchTime and tracking, which both read
            // statisticsCore.
            StatisticsCoreInitializer.init(appContext,currentCountry,toolKitConfig.isTestMode)
            EventCoreInitializer.init(appContext, country = currentCountry, toolKitConfig = toolKitConfig)
            initLaunchTime(toolKitConfig.firstLaunchTime)
            startFrontGroundTimeTracking(application)
            // The open count rises once per successful init, because later calls return early; if
            // a step above throws, the count is skipped and the flag stays false.
            statisticsCore.increaseAppOpenCount()
            isInitialized = true

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startFrontGroundTimeTracking(
        application: Application
    ) {
        try {
            // This has its own try, so a tracking failure is printed without stopping the open
            // count and the isInitialized flag that follow.
            statisticsCore.startFrontGroundTimeTracking(application)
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
        context: Context
    ) {
        try {
            ToolkitKoinContext.koinApplication = koinApplication(koinApplicationDeclaration(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setEventListener(eventListener: EventListener) {
        try {
            // The listener is stored before the use case runs, so onError can still forward to it
            // even if the use case throws.
            this.eventListener = eventListener
            // 设置监听器
            setEventListenerUsecase.invoke(eventListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * 初始化启动时间信息
     * @param firstLaunchTime 首次启动时间
     */
    private fun initLaunchTime(firstLaunchTime: Long) {
        // Reconciles the stored first-launch time with the value from the config, and clamps a
        // value in the future to the current time.
        try {
            val currentTime = Date()
            var firstLaunchTime = firstLaunchTime

            // 获取事件统计核心
            val eventStatisticsCore = statisticsCore

            // 获取已保存的首次启动时间
            val savedFirstLaunchTime = eventStatisticsCore.firstLaunchTime

            // A stored value of zero means nothing has been saved yet. For example, with a stored
            // value of 0, a config value of now plus 5000 ms and a current time of T, both the
            // first and the last launch time are saved as T.
            if (savedFirstLaunchTime == 0L) {
                if (firstLaunchTime > currentTime.time) {
                    firstLaunchTime = currentTime.time
                }

                // 首次运行应用，保存首次启动时间
                eventStatisticsCore.saveFirstLaunchTime(firstLaunchTime)
                // 保存最后启动时间为当前时间
                eventStatisticsCore.saveLastLaunchTime(currentTime.time)
            } else if (savedFirstLaunchTime != firstLaunchTime) {
                // When the stored value differs, the config value overwrites it and the last
                // launch time is left unchanged. For example, a stored 100 with a config value of
                // 200 and a current time of 500 saves 200.
                if (firstLaunchTime > currentTime.time) {
                    firstLaunchTime = currentTime.time
                }
                eventStatisticsCore.saveFirstLaunchTime(firstLaunchTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 获取 ToolKit 版本号
     */
    fun getVersion(): String {
        return "4.1.3"
    }

    override fun onError(throwable: Throwable) {
        // Exception and non-Exception throwables differ only in the log prefix. The log is written
        // only when Setting.isLogEnabled is true.
        if (Setting.isLogEnabled) {
            if (throwable is Exception) {
                TKLog.d(TAG, "onException: ${throwable}")
            } else {
                TKLog.d(TAG, "onError: ${throwable}")
            }
        }
        // This call happens whatever the log setting, and it does nothing while no listener has
        // been set.
        eventListener?.onError(throwable)
    }
}
