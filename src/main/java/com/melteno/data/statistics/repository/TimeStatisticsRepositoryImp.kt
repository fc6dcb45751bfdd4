package com.melteno.data.statistics.repository

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.data.statistics.datastore.TimeDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/**
 * Implementation of [TimeStatisticsRepository] for managing time-related statistics.
 *
 * This class is responsible for storing and retrieving various time-related metrics, such as
 * front ground time, last launch time, first launch time, and login days.
 *
 * @param timeDataSource The data source for time statistics.
 * @param ioDispatcher The dispatcher for IO operations.
 * @param context The context used to look up package information.
 */
class TimeStatisticsRepositoryImp(
    internal val timeDataSource: TimeDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val context: Context
) : TimeStatisticsRepository {

    /**
     * A flow that emits the front ground time and its time unit.
     */
    override val frontGroundTime: Flow<Pair<Int, TimeUnit>>
        get() = timeDataSource.getFrontTimeStream()

    /**
     * Saves the front ground time.
     *
     * @param time The time value to save.
     * @param timeUnit The time unit of the time value.
     */
    override suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit) {
        // Unlike the other save methods, this runs on the caller's dispatcher rather than on
        // ioDispatcher.
        try {
            timeDataSource.saveGameTime(time, timeUnit)
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Retrieves the last launch time.
     *
     * @return The last launch time.
     */
    override suspend fun getLastLaunchTime(): Long = timeDataSource.getLastLaunchTime()

    /**
     * Saves the last launch time.
     *
     * @param timestamp The last launch time.
     */
    override suspend fun saveLastLaunchTime(timestamp: Long) {
        try {
            withContext(ioDispatcher) {
                timeDataSource.saveLastLaunchTime(timestamp)
            }
        } catch (e: Exception) {
            // Failures go to ExceptionHandlerRegistry and are not rethrown, so the caller sees a
            // normal return.
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Retrieves the first launch time.
     *
     * If the first launch time has not been recorded, it will be initialized with the app's install time.
     *
     * @return The first launch time in milliseconds.
     */
    override fun getFirstLaunchTime(): Long = runBlocking {
        // runBlocking holds the calling thread until the read finishes on ioDispatcher, plus the
        // package lookup and save on first use; calling this from the main thread stalls it for
        // that time.
        withContext(ioDispatcher) {
            val startTime = timeDataSource.getFirstLaunchTime().first()
            // Zero means no value is stored yet, so a stored time of exactly 0 is also treated as
            // missing.
            if (startTime != 0L) return@withContext startTime

            // Nothing recorded yet: fall back to the package's first install time and store it.
            val pm = context.packageManager
            val pkgInfo: PackageInfo

            // Android 13 (TIRAMISU) added the PackageInfoFlags overload and deprecated the
            // int-flags one; flags 0 asks for no extra fields in both.
            pkgInfo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(context.packageName, 0)
            } else {
                pm.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            }
            val installTime = pkgInfo.firstInstallTime
            // saveFirstLaunchTime swallows its own errors, so installTime is still returned; if
            // storing failed, the next call repeats the lookup.
            saveFirstLaunchTime(installTime)
            installTime
        }
    }

    /**
     * Saves the first launch time.
     *
     * @param timestamp The first launch time.
     */
    override suspend fun saveFirstLaunchTime(timestamp: Long) {
        try {
            withContext(ioDispatcher) {
                timeDataSource.saveFirstLaunchTime(timestamp)
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    /**
     * Retrieves the number of login days.
     *
     * @return The number of login days.
     */
    override suspend fun getLoginDays(): Int = timeDataSource.getLoginDays()

    /**
     * Increments the number of login days.
     */
    override suspend fun incrementLoginDays() {
        try {
            withContext(ioDispatcher) {
                timeDataSource.incrementLoginDays()
            }
        } catch (e: Exception) {
            ExceptionHandlerRegistry.handleError(e)
        }
    }

    companion object {
        /**
         * Tag for logging.
         */
        const val TAG = "[Sta]TimeRepository"
    }
}
