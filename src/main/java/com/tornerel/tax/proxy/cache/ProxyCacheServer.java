/*
 * Runs a local HTTP proxy on a free loopback port and serves each connection on its own thread.
 * serve decodes the source URL from the request path and maps it to a file through the config's
 * name generator. It answers from that file when its size matches the length storage has recorded.
 * Otherwise it fetches the source, streams the body to the player and to a ".download" file at the
 * same time, then renames the file and records its length. After each request the limiter marks
 * the file as used and prunes the folder.
 */
package com.tornerel.tax.proxy.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * A local HTTP server on 127.0.0.1 that streams a video source to the player and keeps a copy:
 * GET /&lt;encoded source URL&gt; answers from the cached file once it is complete, else from the source.
 */
public class ProxyCacheServer {
    public final ProxyCacheConfig config;
    public final ServerSocket serverSocket;

    public ProxyCacheServer(ProxyCacheConfig config) {
        this.config = config;
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            final ServerSocket server = socket;
            // The accept loop runs on a daemon thread until the socket closes, and each client
            // gets its own thread.
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        new Thread(() -> serve(client)).start();
                    } catch (Exception ignored) {
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        } catch (Exception ignored) {
        }
        // If the socket could not be created, serverSocket stays null.
        this.serverSocket = socket;
    }

    /** The URL the player opens instead of the source. */
    public String getProxyUrl(String url) {
        try {
            // With a null serverSocket, getLocalPort throws here and the caught exception makes
            // the player open the source directly. The whole source URL is encoded into a single
            // path segment.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public void serve(Socket client) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            String line = new Scanner(socket.getInputStream(), "UTF-8").nextLine();
            // Reads only the request line, for example "GET /http%3A%2F%2Fhost%2Fv.mp4 HTTP/1.1".
            // The second token without its leading "/" is decoded back into the source URL.
            String url = URLDecoder.decode(line.split(" ")[1].substring(1), "UTF-8");
            File file = new File(config.cacheRoot, config.fileNameGenerator.generate(url));
            // Storage returns -1 for an unknown URL, so a file never counts as complete until a
            // full download has recorded its length.
            if (file.exists() && file.length() == config.storage.getLength(url)) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes());
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out, null);
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> h : config.headerInjector.addHeaders(url).entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                int code = conn.getResponseCode();
                // Any status outside 2xx is passed to the player with an empty body.
                if (code / 100 != 2) {
                    out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\n\r\n").getBytes());
                    return;
                }
                long length = conn.getContentLengthLong();
                // Content-Length is sent only when the source reports a length, because
                // getContentLengthLong returns -1 when it is unknown.
                out.write(("HTTP/1.1 200 OK\r\n" + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                        + "\r\n").getBytes());
                // The bytes go to a ".download" file first, so a half-written copy is never taken
                // for the cached file.
                File part = new File(file.getPath() + ".download");
                try (InputStream in = conn.getInputStream(); OutputStream copy = new FileOutputStream(part)) {
                    copy(in, out, copy);
                }
                // The rename and the recorded length happen only after the copy finished without
                // an exception. A broken transfer is fetched from the source again next time.
                if (part.renameTo(file)) {
                    config.storage.putLength(url, file.length());
                }
            }
            // This also runs after serving from the cache, so a file the player reads often stays
            // among the most recently used.
            config.limiter.touch(file);
        } catch (Exception ignored) {
        }
    }

    public static void copy(InputStream in, OutputStream out, OutputStream copy) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // Each chunk goes to the player before the optional second stream, and copying stops when
        // read reports no more data.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            if (copy != null) {
                copy.write(buffer, 0, n);
            }
        }
    }
}
