/*
 * Serves fixed response bodies from an in-process HTTP server, so tests fetch over real sockets
 * and afterwards check how often each path was asked for. Tests fill bodies before a request is
 * made and read hits after it. Both maps are concurrent because the handler runs on the server's
 * own threads while the test thread reads them.
 */
package com.tornerel.tax;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A test HTTP server on 127.0.0.1: answers each path with its body and counts the requests. */
public class LocalServer {
    public final HttpServer server;
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public LocalServer() throws Exception {
        // Port 0 lets the system pick a free port, and url reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getRequestBody().readAllBytes();
            // The hit is counted before the body lookup, so requests answered with 404 are counted
            // too.
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = bodies.get(path);
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }
}
