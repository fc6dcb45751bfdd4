/*
 * Blocking HTTP fetch of a JSON body as text: UrlJsonFetcher opens a connection, applies one
 * timeout to both connecting and reading, and reads the whole body only when the status is 200.
 */
package com.melteno.common.model.json

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

interface JsonFetcher {
    /**
     * Blocking GET; returns "" when the body can't be had (offline, not found, empty).
     */
    fun fetchJsonFromUrl(url: String): String
}

class UrlJsonFetcher(private val timeoutMillis: Int = 10000) : JsonFetcher {
    override fun fetchJsonFromUrl(url: String): String {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            // Any status other than 200 returns empty without reading the body, and the finally
            // block still disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return ""
            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            ""
        } finally {
            connection?.disconnect()
        }
    }
}
