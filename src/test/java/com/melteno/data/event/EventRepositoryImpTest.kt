/*
 * Runs EventRepositoryImp against a local HTTP server and against an address with no server,
 * reading the first non-null config it publishes. The remote case checks that an item with lists
 * of pc and a values becomes one item per pair. It also checks that items with an unknown key, a
 * zero window or no pc levels are dropped. The failing case checks that the bundled asset is used
 * instead.
 */
package com.melteno.data.event

import com.melteno.common.model.event.EventConfig
import com.melteno.common.model.factory.DataStoreFactory
import com.melteno.common.model.json.UrlJsonFetcher
import com.melteno.data.event.datastore.EventDataSource
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Loading the event config: the remote <base><package>.v3.json, expanded and checked; the asset when the server has none. */
@RunWith(RobolectricTestRunner::class)
class EventRepositoryImpTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Starts loading, then waits up to 20 s for the config flow to hold a non-null value.
     */
    private fun load(baseUrl: String): EventConfig = runBlocking {
        // Both tests use the same store file name.
        val store = DataStoreFactory.create(context, Dispatchers.IO, "event_test.preferences_pb")
        val repo = EventRepositoryImp(context, EventDataSource(store), Dispatchers.IO, UrlJsonFetcher(2000), baseUrl, CoroutineScope(Dispatchers.IO))
        repo.loadEventConfig(context)
        withTimeout(20000) { repo.getEventConfig().filterNotNull().first() }
    }

    @Test
    fun remoteConfigIsExpandedAndBadItemsDropped() {
        // Only "grid" is valid: pc [2,3] crossed with a values 1 and 4 gives four items, while the
        // others carry "zz", window 0 or an empty pc.
        val body = """[
            {"event":"grid","event_adjust":"tok","platform":"firebase","window":2,"probability":[50],"pc":[2,3],"a":[1,[4,1.0]]},
            {"event":"unknown_key","event_adjust":"","platform":"firebase","window":2,"probability":[],"zz":[1]},
            {"event":"bad_window","event_adjust":"","platform":"firebase","window":0,"probability":[],"pc":[1]},
            {"event":"no_levels","event_adjust":"","platform":"firebase","window":2,"probability":[],"pc":[]}
        ]"""
        // Port 0 lets the system choose a free port, read back when building the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The path is the base's "/cfg/" followed by the package name and ".v3.json".
        server.createContext("/cfg/${context.packageName}.v3.json") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val items = load("http://127.0.0.1:${server.address.port}/cfg/").eventConfigItemList
            assertEquals(listOf("grid"), items.map { it.event }.distinct())
            assertEquals(setOf(2 to 1, 3 to 1, 2 to 4, 3 to 4), items.map { it.pc to it.a }.toSet())
            // With probability [50], toEvent(1) reports 50 and toEvent(2) reports 100.
            assertEquals(50.0, items[0].toEvent(1).reportRatio, 0.0)
            assertEquals(100.0, items[0].toEvent(2).reportRatio, 0.0)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreachableServerFallsBackToTheAsset() {
        // No server is started on this address, and the asset's config holds nine items.
        assertEquals(9, load("http://127.0.0.1:9/").eventConfigItemList.size)
    }
}
