/*
 * Builds the URL of an ad API request and passes it to HttpHelper. A GET request sends no body.
 * Any other method posts the report payload as JSON text. The listener is called once, on
 * HttpHelper's worker thread, or at once on the calling thread when there is no URL.
 */
package com.tornerel.tax.net;

import android.text.TextUtils;

/** Sends an ad API request (host + path, JSON body) through HttpHelper. */
public class RequestSender {
    public interface ResultListener {
        void onResult(int code, String msg, String body);
    }

    public static void send(HttpRequest2 request, int retries, final ResultListener listener) {
        // A null host or path counts as empty, so a request with neither becomes an empty URL.
        String url = (request.host == null ? "" : request.host) + (request.path == null ? "" : request.path);
        if (TextUtils.isEmpty(url)) {
            // The listener is required. Here it is called synchronously with -1 and no network
            // call is made.
            listener.onResult(-1, "no host", null);
            return;
        }
        HttpHelper.ResultCallback callback = new HttpHelper.ResultCallback() {
            @Override
            public void onResult(int code, String msg, String body) {
                listener.onResult(code, msg, body);
            }
        };
        if (request.method == RequestTask.HttpMethod.Type.GET) {
            HttpHelper.get(url, retries, request.headers, callback);
        } else {
            // With no report data, the body is the empty JSON object "{}".
            String body = request.reportData == null ? "{}" : String.valueOf(request.reportData.payload);
            HttpHelper.post(url, retries, request.headers, body, callback);
        }
    }
}
