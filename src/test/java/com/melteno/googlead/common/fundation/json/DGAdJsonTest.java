/*
 * Drives DGAdJson and NewDGAdJson against a local HTTP server that replies to /config.json with
 * ETag v1. The server sends a 304 when the request carries that tag, and otherwise the status the
 * test chooses. Each test builds instances on the same URL one after another, so a later instance
 * meets the cache and stored tag an earlier one left. The server logs each request's If-None-Match
 * header so the tests can check revalidation. Callbacks are awaited by polling while the main
 * looper is idled.
 */
package com.melteno.googlead.common.fundation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1 (fetch): remote JSON through Volley with a file cache, an ETag and a version; NewDGAdJson's request. */
@RunWith(RobolectricTestRunner.class)
public class DGAdJsonTest {
    private HttpServer server;
    private String url;
    /**
     * Holds the If-None-Match header of every request in arrival order, with null when the header
     * is absent; index 0 is a test's first request and index 1 its second.
     */
    private final List<String> ifNoneMatch = new ArrayList<>();
    /**
     * Read on the server's handler thread and written by the test thread, hence volatile; any
     * value but 200 makes the handler reply with that bare status.
     */
    private volatile int status = 200;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", exchange -> {
            String tag = exchange.getRequestHeaders().getFirst("If-None-Match");
            ifNoneMatch.add(tag);
            // The tag goes out on every reply, failures and 304s included.
            exchange.getResponseHeaders().add("ETag", "v1");
            // A forced failure status wins over revalidation, so even a request carrying v1 gets
            // the error while status is 500.
            if (status != 200) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(status, -1);
            } else if ("v1".equals(tag)) {
                // A matching tag means the client's cached copy is current.
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = "{\"placements\":3}".getBytes(StandardCharsets.UTF_8);
                // The exact byte count is declared before the body is written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
    }

    @After
    public void stopServer() {
        // Stopping with a zero delay closes the server at once, so no test leaves its server
        // running.
        server.stop(0);
    }

    /**
     * Records which Listener callbacks fired and the error text of the last response, null meaning
     * success.
     */
    static class Rec implements DGAdJson.Listener {
        boolean done, cached, askedAssets;
        String err;

        @Override public void onJsonResponse(DGAdJson json, String e) { done = true; err = e; }
        @Override public void onCacheData(DGAdJson json) { cached = true; }
        /**
         * Returns null, offering no asset data; the flag only shows whether DGAdJson asked.
         */
        @Override public String getAssetsData(DGAdJson json, Context context) { askedAssets = true; return null; }
    }

    /**
     * Polls cond for up to ten seconds and asserts it at the end, so a timeout fails the test
     * instead of passing silently.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when Robolectric idles it; without this
            // the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    @Test
    public void fetchesThenServesTheCacheAndRevalidatesItsEtag() throws Exception {
        Rec first = new Rec();
        DGAdJson json = new DGAdJson(app, url, 1, first);
        json.async(app);
        await(() -> first.done);
        assertNull(first.err);
        assertEquals(3, json.getJsonObject().getInt("placements"));
        assertFalse(json.isDirty());
        assertTrue(first.askedAssets);

        Rec second = new Rec();
        DGAdJson again = new DGAdJson(app, url, 1, second);
        again.async(app);
        // The cached copy is reported inside async itself, before the looper has been idled, while
        // the network request is still pending.
        assertTrue(second.cached);
        assertEquals(3, again.getJsonObject().getInt("placements"));
        await(() -> second.done);
        // The second request revalidates with the tag the first one stored.
        assertEquals("v1", ifNoneMatch.get(1));
        assertNull("304 with the same ETag counts as success", second.err);
        assertFalse(again.isDirty());
    }

    @Test
    public void anotherVersionKeepsItsOwnCacheAndEtag() throws Exception {
        Rec first = new Rec();
        DGAdJson v1 = new DGAdJson(app, url, 1, first);
        v1.async(app);
        await(() -> first.done);

        Rec second = new Rec();
        // Same URL but version 2: the cache and tag written under version 1 are not used.
        DGAdJson v2 = new DGAdJson(app, url, 2, second);
        v2.async(app);
        assertFalse(second.cached);
        assertTrue(second.askedAssets);
        await(() -> second.done);
        // No tag was sent, so the server replied 200 with a full body instead of 304.
        assertNull(ifNoneMatch.get(1));
    }

    @Test
    public void aFailedRequestIsReportedAndStaysDirty() throws Exception {
        // Every request in this test gets a bare 500.
        status = 500;
        Rec rec = new Rec();
        DGAdJson json = new DGAdJson(app, url, 0, rec);
        json.async(app);
        await(() -> rec.done);
        assertNotNull(rec.err);
        assertTrue(json.isDirty());
        // With nothing cached and a failed request there is no JSON at all.
        assertNull(json.getJsonObject());
    }

    @Test
    public void newDGAdJsonReportsTheAnswerAndLaterItsCachedCopy() throws Exception {
        List<String> results = new ArrayList<>();
        NewDGAdJson json = new NewDGAdJson(app);
        json.setDgAdJsonListener(results::add);
        // The listener receives the config as raw JSON text, once for each request.
        json.asyncRequestConfig(app, url, "none.json", "none_default.json", 0);
        await(() -> results.size() == 1);
        assertEquals("{\"placements\":3}", results.get(0));

        // From here the server fails every request, so later answers must come from stored data.
        status = 500;
        NewDGAdJson offline = new NewDGAdJson(app);
        offline.setDgAdJsonListener(results::add);
        offline.asyncRequestConfig(app, url, "none.json", "none_default.json", 0);
        await(() -> results.size() == 2);
        assertEquals("{\"placements\":3}", results.get(1));
        // The failed request still revalidated with the stored tag before the cached copy was
        // reported.
        assertEquals("v1", ifNoneMatch.get(1));

        NewDGAdJson fresh = new NewDGAdJson(app);
        fresh.setDgAdJsonListener(results::add);
        // The query string gives a URL with nothing cached, and the server still answers 500, so
        // only the default file named in the fourth argument can answer.
        fresh.asyncRequestConfig(app, url + "?v=2", "none.json", "MAX.json", 0);
        await(() -> results.size() == 3);
        assertTrue("the default file answers", new JSONObject(results.get(2)).has("all"));
    }
}
