package com.melteno.domain.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T2: game events, levels and victories update the statistics; matched one-shot and repeat events reach the listener with the snapshot. */
@RunWith(RobolectricTestRunner::class)
class ToolKitEventsTest {
    @Test
    fun gameProgressFiresMatchedAndRepeatEvents() {
        startToolKit()
        val listener = RecordingEventListener()
        ToolKit.setEventListener(listener)
        val core = ToolKit.statisticsCore
        repeat(5) { core.onEvent("level_start") }
        core.setVictoryCount(5)
        core.setPlayerLevel(10)

        val got = listener.awaitNames(setOf("victory_3", "player_level_10", "level_start_5", "repeat_victory_5"))
        assertEquals(listOf("level_start_5", "player_level_10", "repeat_victory_5", "victory_3"), got.map { it.first.name }.sorted())
        val (repeatEvent, state) = got.first { it.first.name == "repeat_victory_5" }
        assertTrue(repeatEvent.needReportState)
        assertEquals(5, state.victoryCount)
        assertEquals(100.0, got.first { it.first.name == "victory_3" }.first.reportRatio, 0.0)

        core.setVictoryCount(8)
        assertEquals(8, awaitStatistics { it.victoryCount == 8 }.victoryCount)
        assertTrue(listener.awaitNames(emptySet(), 0).isEmpty())
        core.setVictoryCount(10)
        assertEquals(listOf("repeat_victory_5"), listener.awaitNames(setOf("repeat_victory_5")).map { it.first.name })
    }
}
