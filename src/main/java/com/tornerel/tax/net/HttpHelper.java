/*
 * Runs GET and POST requests on a shared cached thread pool and reports the outcome through a
 * callback on that worker thread. request opens the connection, applies the shared timeout and any
 * headers, writes an optional UTF-8 JSON body, then reads either the normal or the error stream
 * into a string. Server errors and exceptions are retried. The callback receives the status code,
 * message and body of the last attempt.
 */
package com.tornerel.tax.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Asynchronous HTTP for trackers and postbacks; a failed call is tried again up to the given count. */
public class HttpHelper {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * This applies to both the connect and read timeouts of every later request. Changing it
     * affects all requests started afterwards.
     */
    public static int timeoutMillis = 10000;

    public interface ResultCallback {
        void onResult(int code, String msg, String body);
    }

    public static void get(String url, int retries, Map<String, String> headers, ResultCallback callback) {
        request("GET", url, retries, headers, null, callback);
    }

    public static void post(String url, int retries, Map<String, String> headers, String body, ResultCallback callback) {
        request("POST", url, retries, headers, body, callback);
    }

    public static void request(final String method, final String url, final int retries,
                               final Map<String, String> headers, final String body, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg = null;
                String response = null;
                // The loop makes retries + 1 attempts, at least one even when retries is negative.
                // For example, retries 2 allows up to three attempts.
                for (int attempt = 0; attempt <= Math.max(retries, 0); attempt++) {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod(method);
                        conn.setConnectTimeout(timeoutMillis);
                        conn.setReadTimeout(timeoutMillis);
                        if (headers != null) {
                            for (Map.Entry<String, String> h : headers.entrySet()) {
                                conn.setRequestProperty(h.getKey(), h.getValue());
                            }
                        }
                        if (body != null) {
                            conn.setDoOutput(true);
                            // Any body is always labelled as JSON, and this overrides a
                            // Content-Type passed in headers because it is set later.
                            conn.setRequestProperty("Content-Type", "application/json");
                            try (OutputStream out = conn.getOutputStream()) {
                                out.write(body.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                        code = conn.getResponseCode();
                        msg = conn.getResponseMessage();
                        // Status 400 and above is read from the error stream, which can be null. A
                        // null stream leaves the body null.
                        try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                            response = in == null ? null : read(in);
                        }
                        conn.disconnect();
                        // Codes below 500, including 4xx, end the loop. Only 5xx answers and
                        // exceptions lead to another attempt.
                        if (code < 500) {
                            break;
                        }
                    } catch (Exception e) {
                        // An exception reports code -1 with the exception's text as the message.
                        code = -1;
                        msg = e.toString();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                // The callback runs once, after the final attempt, on the executor thread and not
                // on the main thread.
                if (callback != null) {
                    callback.onResult(code, msg, response);
                }
            }
        });
    }

    public static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4 KB chunks until read reports no more data, then decodes the whole buffer as
        // UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
