/*
 * Checks the statistics use cases against repositories backed by real DataStore files in the
 * Robolectric application. One StatisticsDataSource feeds the game repository and is also read
 * directly, so the app-open test can wait on its stored count. gameRepo's JsonFetcher answers any
 * URL with text the test supplies, so revenue tables come from the test and not from the network.
 */
package com.melteno.statistics

import com.melteno.common.model.factory.DataStoreFactory
import com.melteno.common.model.event.LgData
import com.melteno.common.model.json.JsonFetcher
import com.melteno.common.model.statistics.Country
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.data.statistics.datastore.GameTimeDataSource
import com.melteno.data.statistics.datastore.StatisticsDataSource
import com.melteno.data.statistics.repository.GameStatisticsRepositoryImp
import com.melteno.data.statistics.repository.TimeStatisticsRepositoryImp
import com.melteno.statistics.usecase.reyun.game.GetTimeWindowUsecase
import com.melteno.statistics.usecase.reyun.game.IncreaseAppOpenCountUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetAbsoluteRevenueMultiplierUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetDayTopRevenueRankUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetTopRevenueUsecase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Daily and window counts, and the top revenue rank and multiplier, on real DataStore files. */
@RunWith(RobolectricTestRunner::class)
class StatisticsRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val statistics = StatisticsDataSource(DataStoreFactory.create(context, Dispatchers.IO, DataStoreFileNames.STATISTICS_PREFERENCES))

    /**
     * The fetcher ignores its url argument and returns topJson; the first test passes an empty
     * string because it reads no revenue table.
     */
    private fun gameRepo(topJson: String) = GameStatisticsRepositoryImp(statistics, Dispatchers.IO,
        object : JsonFetcher { override fun fetchJsonFromUrl(url: String) = topJson }, "http://127.0.0.1:9", context, scope)

    @Test
    fun loginDaysCountCalendarDaysAndTheWindowCountsDaysSinceFirstLaunch() = runBlocking {
        val time = TimeStatisticsRepositoryImp(GameTimeDataSource(DataStoreFactory.create(context, Dispatchers.IO, DataStoreFileNames.TIME_PREFERENCES)), Dispatchers.IO, context)
        val now = System.currentTimeMillis()
        // A last launch one day back plus opens today give the two calendar days that getLoginDays
        // is expected to report.
        time.saveLastLaunchTime(now - TimeUnit.DAYS.toMillis(1))
        // The first launch is five days and one second back; the window assertion expects 6, so a
        // span just past five whole days counts as six.
        time.saveFirstLaunchTime(now - TimeUnit.DAYS.toMillis(5) - 1000)
        val open = IncreaseAppOpenCountUsecase(gameRepo(""), time, Dispatchers.IO, scope)

        open()
        // Waiting for the stored count 1 before the second open() keeps the two increments apart.
        // withTimeout turns a count that never arrives into a failure after 20 s, where the test
        // would otherwise hang.
        withTimeout(20000) { statistics.appOpenFrequency.first { it == 1 } }
        open()
        withTimeout(20000) { statistics.appOpenFrequency.first { it == 2 } }
        assertEquals(2, time.getLoginDays())
        assertEquals(6, GetTimeWindowUsecase(time, context)())
    }

    @Test
    fun dayOneRankIsTheBestTierReachedAndTheMultiplierIsLtvOverArpu() = runBlocking {
        val top = """{"US":{"day1":{"top30":0.5,"top20":1.0,"top10":2.0,"top5":4.0},"arpu":{"value":0.8}}}"""
        val topRevenue = GetTopRevenueUsecase(gameRepo(top), context)
        // An empty country marks a value not yet loaded, so the use cases below are built only
        // once the table has arrived.
        withTimeout(20000) { topRevenue().first { it.country.isNotEmpty() } }
        val rank = GetDayTopRevenueRankUsecase(topRevenue)
        val multiplier = GetAbsoluteRevenueMultiplierUsecase(topRevenue)
        // The lookup uses lower-case "us" while the JSON key is "US", and the assertions expect
        // the two to match.
        val us = Country.valueOf("us")

        // 3.0 passes top10 at 2.0 but not top5 at 4.0, giving 10. 0.5 equals the top30 threshold
        // and still counts, giving 30. 0.4 is under every tier and FR has no entry, so both give
        // 0.
        assertEquals(10, rank(us, 3.0))
        assertEquals(30, rank(us, 0.5))
        assertEquals(0, rank(us, 0.4))
        assertEquals(0, rank(Country.valueOf("FR"), 3.0))
        // 2.0 over the ARPU of 0.8 is 2.5; a country with no table gives 0.0, compared with no
        // tolerance.
        assertEquals(2.5, multiplier(us, 2.0), 1e-9)
        assertEquals(0.0, multiplier(Country.UNKNOWN, 2.0), 0.0)
    }

    @Test
    fun statisticsComeBackWholeFromTheirBundle() {
        val data = StatisticsData(3, 1.5, 60, 4, 5, 1, 2, 3, 2, 1, 2, 3, 4, 10, 2.5, 7,
            mapOf(1 to 20, 2 to 10), LgData(1, 3, 2.0), mapOf("boss" to 2))
        // Passes only if the maps and the nested LgData also survive toBundle and fromBundle, as
        // far as StatisticsData equality compares them.
        assertEquals(data, StatisticsData.fromBundle(data.toBundle()))
    }
}
