/*
 * Runs one request as a blocking HTTP POST with HttpURLConnection and passes the open connection
 * and a success flag to the request's handleResponse. Any exception or Error during the call goes
 * to onFailure, which calls handleResponse with no connection and false.
 */
package com.tornerel.tax.core.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** One analytics HTTP call: its request and the POST that runs it. */
public class HttpCall {
    public Request request;
    public String tag = HttpCall.class.getSimpleName();

    public interface Request {
        enum Method { GET, POST }
    }

    /** The call failed before a response: the request's callback hears of the failure. */
    public void onFailure(Throwable error) {
        ((HttpRequest) request).handleResponse(null, false);
    }

    public static InputStream openStream(HttpURLConnection conn) throws java.io.IOException {
        // Reads the error body for 4xx and 5xx codes, where getInputStream would throw.
        return conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
    }

    public static void executePost(HttpCall call) {
        // The cast is outside the try, so a request that is not an HttpRequest throws to the
        // caller instead of reaching onFailure.
        HttpRequest request = (HttpRequest) call.request;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // timeout is in seconds; for example 15 becomes 15000 ms for both connect and read.
            conn.setConnectTimeout(request.timeout * 1000);
            conn.setReadTimeout(request.timeout * 1000);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int code = conn.getResponseCode();
            // Codes from 200 through 399 count as success, so a 302 succeeds while a 404 does not.
            request.handleResponse(conn, code >= 200 && code < 400);
        } catch (Exception | Error e) {
            call.onFailure(e);
        }
    }
}
