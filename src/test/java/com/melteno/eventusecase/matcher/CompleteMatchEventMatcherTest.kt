/*
 * Builds a CompleteMatchEventMatcher index from a config of items and matches one statistics
 * snapshot against it, comparing sorted event names. Items leave every threshold they do not set
 * at zero, so each case shows which non-zero ones decide the match.
 */
package com.melteno.eventusecase.matcher

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.event.EventConfigItem
import com.melteno.common.model.statistics.StatisticsData
import org.junit.Assert.assertEquals
import org.junit.Test

/** The one-shot rules: every non-zero threshold met, within the window, extra event counts, day-1 rank on day 1 only. */
class CompleteMatchEventMatcherTest {
    /**
     * Only time window, LTV, opens, ads, login day, rank and extra events vary; every other field
     * is zero.
     */
    private fun state(timeWindow: Int = 1, ltv: Double = 0.0, opens: Int = 0, ads: Int = 0, loginDay: Int = 1, rank: Int = 0, events: Map<String, Int> = emptyMap()) =
        StatisticsData(timeWindow, ltv, 0, opens, ads, 0, 0, 0, loginDay, 0, 0, 0, 0, rank, 0.0, extraEvents = events)

    /**
     * Window defaults to 3 and every threshold to 0.
     */
    private fun item(name: String, window: Int = 3, jr: Int = 0, pc: Int = 0, a: Int = 0, sr: Int = 0, extra: Map<String, Int>? = null) =
        EventConfigItem(name, "", "firebase", window, emptyArray(), jr = jr, pc = pc, a = a, sr = sr, extra_events = extra)

    private fun matched(state: StatisticsData, vararg items: EventConfigItem): List<String> {
        val config = EventConfig(items.toMutableList())
        val matcher = CompleteMatchEventMatcher()
        // buildIndex runs before match on the same config.
        matcher.buildIndex(config)
        return matcher.match(state, config).map { it.event }.sorted()
    }

    @Test
    fun thresholdsAndWindow() {
        val items = arrayOf(item("opens2_ads3", pc = 2, a = 3), item("opens3", pc = 3), item("ltv1", jr = 1), item("window1", window = 1, pc = 1))
        // With window 1, opens 2 and ads 3, opens3 needs 3 opens and ltv1 needs an LTV of 1, so
        // only opens2_ads3 and window1 match.
        assertEquals(listOf("opens2_ads3", "window1"), matched(state(opens = 2, ads = 3), *items))
        // Window 2 exceeds window1's limit of 1, while LTV 1.5 meets ltv1's jr of 1 and 5 opens
        // meet opens3.
        assertEquals(listOf("ltv1", "opens2_ads3", "opens3"), matched(state(timeWindow = 2, opens = 5, ads = 4, ltv = 1.5), *items))
        // Window 4 is past every item's window of 3 or 1, whatever the counts.
        assertEquals(emptyList<String>(), matched(state(timeWindow = 4, opens = 5, ads = 5, ltv = 9.0), *items))
    }

    @Test
    fun extraEventsAndDayOneRank() {
        val items = arrayOf(item("share2", extra = mapOf("share" to 2)), item("top10", sr = 10))
        // Rank 8 is within sr 10, and two shares meet share2's count of 2.
        assertEquals(listOf("share2", "top10"), matched(state(rank = 8, events = mapOf("share" to 2)), *items))
        assertEquals(emptyList<String>(), matched(state(rank = 12, events = mapOf("share" to 1)), *items))
        // Rank 0 does not count as within sr 10.
        assertEquals(emptyList<String>(), matched(state(rank = 0), *items))
        // On login day 2, a rank of 8 no longer matches top10.
        assertEquals(emptyList<String>(), matched(state(rank = 8, loginDay = 2), *items))
    }
}
