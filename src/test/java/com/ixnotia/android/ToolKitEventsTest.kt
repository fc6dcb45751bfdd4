/*
 * Drives game progress through ToolKitHelper and checks what Firebase logs. Five level_start
 * events, game level 5 and user level 10 must each produce one of the four expected names, once
 * each. Level 8 must add none of them. Level 10 fires repeat_victory_5 a second time while
 * victory_3 stays at one.
 */
package com.ixnotia.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T2: game events, levels and victories update the statistics; matched one-shot and repeat events go out to Firebase. */
@RunWith(RobolectricTestRunner::class)
class ToolKitEventsTest {
    private val expected = listOf("level_start_5", "player_level_10", "repeat_victory_5", "victory_3")

    @Test
    fun gameProgressSendsMatchedAndRepeatEvents() {
        startToolKit()
        repeat(5) { ToolKitHelper.onEvent("level_start") }
        ToolKitHelper.onGameLevelDidChange(5)
        ToolKitHelper.onUserLevelDidChange(10)
        assertEquals(expected, awaitFirebaseEvents(expected).filter { it in expected }.sorted())

        ToolKitHelper.onGameLevelDidChange(8)
        // Waiting until the stored victory count reaches 8 makes sure level 8 was processed before
        // the log is checked.
        awaitStatistics { it.victoryCount == 8 }
        // An empty list with zero timeout just waits the quiet half second and snapshots the log.
        // Any new expected name would break the equality.
        assertEquals(expected, awaitFirebaseEvents(emptyList(), 0).filter { it in expected }.sorted())
        ToolKitHelper.onGameLevelDidChange(10)
        val sent = awaitFirebaseEvents(expected + "repeat_victory_5")
        assertEquals(2, sent.count { it == "repeat_victory_5" })
        assertEquals(1, sent.count { it == "victory_3" })
    }
}
