package com.melteno.domain.sdk

import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T3: ad revenue, views and clicks are counted by grade and type, and drive the rules. */
@RunWith(RobolectricTestRunner::class)
class ToolKitAdStatisticsTest {
    @Test
    fun adRevenueViewsAndClicksAreCountedAndMatched() {
        startToolKit()
        val listener = RecordingEventListener()
        ToolKit.setEventListener(listener)
        val core = ToolKit.statisticsCore
        core.updateRevenue(1.25)
        core.recordAdViewed(AdType.INTERSTITIAL, AdLevel.HIGH)
        core.recordAdViewed(AdType.INTERSTITIAL, AdLevel.MEDIUM)
        core.recordAdViewed(AdType.REWARDED, AdLevel.LOW)
        core.recordAdViewed(AdType.REWARDED, AdLevel.LOW)
        core.recordAdViewed(AdType.BANNER, AdLevel.HIGH)
        core.recordAdClicked(AdType.REWARDED, AdLevel.LOW)

        val s = awaitStatistics { it.adCountNoBanner == 4 && it.adClicksNoBanner == 1 && it.ltv > 0 }
        assertEquals(1.25, s.ltv, 1e-9)
        assertEquals(2, s.rewardAdCount)
        assertEquals(2, s.anyInterstitialAdCount)
        assertEquals(1, s.advancedInterstitialRewardedAdCount)
        assertEquals(2, s.intermediateInterstitialRewardedAdCount)
        assertEquals(2, s.mixedInterstitialAdCount)
        val got = listener.awaitNames(setOf("ad_view_3", "ad_click_1", "rewarded_2", "ltv_1"))
        assertEquals(listOf("ad_click_1", "ad_view_3", "ltv_1", "rewarded_2"), got.map { it.first.name }.sorted())
    }
}
