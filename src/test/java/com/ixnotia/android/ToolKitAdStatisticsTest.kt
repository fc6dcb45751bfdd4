package com.ixnotia.android

import com.facebook.appevents.AppEventsLogger
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T3: ad revenue, views and clicks are counted by grade and type, and drive the rules. */
@RunWith(RobolectricTestRunner::class)
class ToolKitAdStatisticsTest {
    @Test
    fun adRevenueViewsAndClicksAreCountedAndMatched() {
        startToolKit()
        // one at a time: each revenue update reads and rewrites the stored totals
        listOf(ad(DGAdType.Interstitial, DGAdGrade.High, 0.5), ad(DGAdType.Interstitial, DGAdGrade.Middle, 0.25),
            ad(DGAdType.RewardedVideo, DGAdGrade.Low, 0.25), ad(DGAdType.RewardedVideo, DGAdGrade.Low, 0.25),
            ad(DGAdType.Banner, DGAdGrade.High, 0.0)).forEachIndexed { i, info ->
            ToolKitHelper.onAdRevenue(info)
            awaitStatistics { it.adCountNoBanner == minOf(i + 1, 4) && it.ltv >= listOf(0.5, 0.75, 1.0, 1.25, 1.25)[i] }
        }
        ToolKitHelper.onAdDidClick(ad(DGAdType.RewardedVideo, DGAdGrade.Low, 0.0))

        val s = awaitStatistics { it.adClicksNoBanner == 1 }
        assertEquals(1.25, s.ltv, 1e-9)
        assertEquals(2, s.rewardAdCount)
        assertEquals(2, s.anyInterstitialAdCount)
        assertEquals(1, s.advancedInterstitialRewardedAdCount)
        assertEquals(2, s.intermediateInterstitialRewardedAdCount)
        assertEquals(2, s.mixedInterstitialAdCount)
        val expected = listOf("ad_click_1", "ad_view_3", "ltv_1", "rewarded_2")
        assertEquals(expected, awaitFirebaseEvents(expected).filter { it in expected }.sorted())
        assertTrue(AppEventsLogger.loggedEvents.any { it.first == "ad_view_3" })
    }
}
