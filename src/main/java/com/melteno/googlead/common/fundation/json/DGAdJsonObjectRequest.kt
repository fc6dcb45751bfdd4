/*
 * Extends Volley's JsonObjectRequest for the conditional fetches DGAdJson makes. The caller sets
 * requestEtag before queuing, and Volley reads getHeaders when sending. parseNetworkResponse
 * records the reply's ETag before normal JSON parsing, after which isEtagMatch compares the two
 * values.
 */
package com.melteno.googlead.common.fundation.json

import com.android.volley.Header
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * JSON request that sends If-None-Match and records the response ETag.
 */
class DGAdJsonObjectRequest(method: Int, url: String, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    /**
     * Shorthand constructor that always uses GET.
     */
    constructor(url: String, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : this(Request.Method.GET, url, jsonRequest, listener, errorListener)

    private var mRequestEtag: String? = null
    private var mResponseEtag: String? = null

    var requestEtag:String?
        get() {
            return mRequestEtag
        }
        set(tag) {
            mRequestEtag = tag
        }

    val responseEtag: String?
        get() = mResponseEtag

    /**
     * Builds a fresh map that holds only If-None-Match when a non-empty ETag is set, and is
     * otherwise empty. No other headers are added here.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        if(!mRequestEtag.isNullOrEmpty()) {
            headers["If-None-Match"] = mRequestEtag.toString()
        }
        return headers
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        val headers = response.allHeaders?.toList() ?: listOf()
        mResponseEtag = queryHeaderField(headers, "ETag")
        return super.parseNetworkResponse(response)
    }

    /**
     * Header names match case-insensitively and the first match wins, so "etag" and "ETag" are
     * both found.
     */
    private fun queryHeaderField(allHeaders:List<Header>,field: String): String? {
        if (allHeaders.isEmpty()) {
            return null
        }
        val entry = allHeaders.find { it.name.toString().equals(field, true) }
        return entry?.value
    }

    /**
     * Returns false whenever either ETag is missing, so a request sent without one never counts as
     * a match.
     */
    public fun isEtagMatch() : Boolean {
        if(mRequestEtag !== null && mResponseEtag !== null) {
            return mRequestEtag == mResponseEtag
        }
        return false
    }

}
