package com.ixnotia.android

import com.melteno.common.model.statistics.Country
import com.melteno.domain.sdk.ToolKit
import com.zenbevio.melteno.UnitySta
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T1: starting the toolkit records the launch times, counts the open, tracks foreground time and loads the event config. */
@RunWith(RobolectricTestRunner::class)
class ToolKitStartTest {
    @Test
    fun startRecordsLaunchOpenForegroundTimeAndEventConfig() {
        startToolKit()

        val state = awaitStatistics { it.appOpenFrequency == 1 && it.gameDuration >= 10 }
        assertEquals(1, state.timeWindow)
        assertEquals(1, state.loginDay)
        assertEquals(UnitySta.getAppActivateTime(), ToolKit.statisticsCore.firstLaunchTime)
        assertEquals(Country("US"), ToolKit.currentCountry)
        // offline: the asset's 9 items
        assertEquals(9, ToolKit.eventCore.getEventConfig().eventConfigItemList.size)
    }
}
