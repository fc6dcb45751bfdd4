package com.tornerel.tax.omid;

import android.net.Uri;

import com.tornerel.tax.net.HttpHelper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a verification script and hands it to the callback. The script's host is replaced by the setting
 * {@code -Dtornerel.omid.host} (default 127.0.0.1), so no run calls the fixed address the code names.
 */
public class OmidScriptTask implements Runnable {
    public final OmidScriptLoader loader;
    public final String url;
    public final OmidScriptLoader.LoadCallback callback;

    public OmidScriptTask(OmidScriptLoader loader, String url, OmidScriptLoader.LoadCallback callback) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
    }

    public static String pointHere(String url) {
        Uri uri = Uri.parse(url);
        String host = System.getProperty("tornerel.omid.host", "127.0.0.1");
        String authority = uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(pointHere(url)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() == 200) {
                callback.onLoaded(HttpHelper.read(conn.getInputStream()));
            }
            conn.disconnect();
        } catch (Exception ignored) {
        }
    }
}
