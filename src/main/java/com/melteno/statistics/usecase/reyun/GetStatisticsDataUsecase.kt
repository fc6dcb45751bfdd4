/*
 * Produces a stream of StatisticsData snapshots for one country by merging thirteen source flows
 * with values computed on the spot. invoke builds the flows in a fixed order, and combine emits
 * nothing until every one of them has produced a first value. The lambda then reads each result by
 * its array index and casts it to the expected type. The time window, login days and both revenue
 * figures are plain calls inside the lambda, so they are re-run on every emission and are not
 * observed as streams themselves.
 */
package com.melteno.statistics.usecase.reyun

import com.melteno.common.model.statistics.Country
import com.melteno.common.model.statistics.StatisticsData
import com.melteno.statistics.usecase.reyun.ad.GetAdClicksNoBannerUsecase
import com.melteno.statistics.usecase.reyun.ad.GetAdCountNoBannerUsecase
import com.melteno.statistics.usecase.reyun.ad.GetAdvancedInterstitialRewardedAdCountUsecase
import com.melteno.statistics.usecase.reyun.ad.GetAnyInterstitialAdCountUsecase
import com.melteno.statistics.usecase.reyun.ad.GetMediumInterstitialRewardedAdCountUsecase
import com.melteno.statistics.usecase.reyun.ad.GetMixedInterstitialAdCountUsecase
import com.melteno.statistics.usecase.reyun.ad.GetRewardAdCountUsecase
import com.melteno.statistics.usecase.reyun.game.GetAppOpenCountUsecase
import com.melteno.statistics.usecase.reyun.game.GetEventsUseCase
import com.melteno.statistics.usecase.reyun.game.GetGameDurationUsecase
import com.melteno.statistics.usecase.reyun.game.GetLoginDaysUsecase
import com.melteno.statistics.usecase.reyun.game.GetPlayerLevelUsecase
import com.melteno.statistics.usecase.reyun.game.GetTimeWindowUsecase
import com.melteno.statistics.usecase.reyun.game.GetVictoryCountUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetAbsoluteRevenueMultiplierUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetDayTopRevenueRankUsecase
import com.melteno.statistics.usecase.reyun.revenue.GetLtvUsecase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The constructor takes two kinds of use cases: thirteen are called once to obtain flows, and four
 * are called synchronously each time a snapshot is assembled.
 */
class GetStatisticsDataUsecase(
    private val getTimeWindowUsecase: GetTimeWindowUsecase,
    private val getGameDurationUsecase: GetGameDurationUsecase,
    private val getLTVUsecase: GetLtvUsecase,
    private val getAppOpenCountUsecase: GetAppOpenCountUsecase,
    private val getPlayerLevelUsecase: GetPlayerLevelUsecase,
    private val getAdCountNoBannerUsecase: GetAdCountNoBannerUsecase,
    private val getAdClicksNoBannerUsecase: GetAdClicksNoBannerUsecase,
    private val getVictoryCountUsecase: GetVictoryCountUsecase,
    private val getRewardAdCountUsecase: GetRewardAdCountUsecase,
    private val getLoginDaysUsecase: GetLoginDaysUsecase,
    private val getAdvancedInterstitialRewardedAdCountUseCase: GetAdvancedInterstitialRewardedAdCountUsecase,
    private val getAnyInterstitialCountUsecase: GetAnyInterstitialAdCountUsecase,
    private val getMixedInterstitialAdCountUsecase: GetMixedInterstitialAdCountUsecase,
    private val getIntermediateInterstitialRewardedAdCountUsesCase: GetMediumInterstitialRewardedAdCountUsecase,
    private val getDayTopRevenueRankUsecase: GetDayTopRevenueRankUsecase,
    private val getAbsoluteRevenueMultiplierUsecase: GetAbsoluteRevenueMultiplierUsecase,
    private val getEventsUseCase: GetEventsUseCase,
) {
    companion object {
        const val TAG = "GetDataUsecase"
    }

    /**
     * Each call invokes the flow-producing use cases afresh, so separate collectors get separate
     * source flows. The country is used only by the two revenue lookups.
     */
    operator fun invoke(country: Country): Flow<StatisticsData> {
        // The position in this array is the contract for the casts below: element i arrives as
        // values[i]. Inserting or reordering an entry shifts every later index, and a mismatched
        // type throws ClassCastException when a snapshot is built, which ends the flow. For
        // example, the LTV flow sits at index 1 and must emit a Double.
        val flows: Array<Flow<Any?>> =
            arrayOf(
                getGameDurationUsecase(),
                getLTVUsecase(),
                getAppOpenCountUsecase(),
                getPlayerLevelUsecase(),
                getAdCountNoBannerUsecase(),
                getAdClicksNoBannerUsecase(),
                getVictoryCountUsecase(),
                getRewardAdCountUsecase(),
                getAdvancedInterstitialRewardedAdCountUseCase(),
                getAnyInterstitialCountUsecase(),
                getMixedInterstitialAdCountUsecase(),
                getIntermediateInterstitialRewardedAdCountUsesCase(),
                getEventsUseCase(),
            )
        // Each emission of any source flow rebuilds the snapshot from the latest values of all of them
        return combine(*flows) { values ->
            val ltv = values[1] as Double
            // The suppression covers the Map<String, Int> cast at index 12. Only the erased Map
            // type is checked there, so wrong key or value types would surface only when the
            // entries are used. The ltv value is read once above so the same number feeds this
            // field and both revenue lookups.
            @Suppress("UNCHECKED_CAST")
            StatisticsData(
                timeWindow = getTimeWindowUsecase(),
                gameDuration = values[0] as Int,
                ltv = ltv,
                appOpenFrequency = values[2] as Int,
                playerLevel = values[3] as Int,
                adCountNoBanner = values[4] as Int,
                adClicksNoBanner = values[5] as Int,
                victoryCount = values[6] as Int,
                rewardAdCount = values[7] as Int,
                loginDay = getLoginDaysUsecase(),
                advancedInterstitialRewardedAdCount = values[8] as Int,
                anyInterstitialAdCount = values[9] as Int,
                mixedInterstitialAdCount = values[10] as Int,
                intermediateInterstitialRewardedAdCount = values[11] as Int,
                day1TopRank = getDayTopRevenueRankUsecase(country, ltv),
                absoluteRevenueMultiplier = getAbsoluteRevenueMultiplierUsecase(country, ltv),
                extraEvents = values[12] as Map<String, Int>,
            )
        }
    }
}
