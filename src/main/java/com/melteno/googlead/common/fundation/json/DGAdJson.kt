/*
 * Keeps one JSON config document for a URL, filled from three sources in turn: a cached copy in
 * the app's files directory, asset text supplied by the listener, and a network fetch on
 * DGAdNetwork's Volley queue. async drives the whole cycle. It loads local data only while
 * jsonObject is null, then sends a GET carrying the last saved ETag. On success it replaces
 * jsonObject, stamps mUpdateTime and rewrites the cache. mReq doubles as the in-flight marker, and
 * isDirty with setExpireTime decides when another fetch is due. Outcomes reach the weakly held
 * listener through onJsonResponse.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.VolleyError
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject

class DGAdJson {
    /**
     * Becomes false only when a fetch fails with AuthFailureError, and this class never sets it
     * back to true.
     */
    var isValid: Boolean = true
        private set
    private val mContext: Context
    @get:JvmName("getURL")
    val url: String
    private val mCacheFile: String
    private var mListener: WeakReference<Listener?>? = null
    var jsonObject: JSONObject? = null
        private set
    private var mReq: DGAdJsonObjectRequest? = null
    private var mUpdateTime: Long = 0

    /**
     * Absolute wall-clock time in milliseconds, compared with System.currentTimeMillis. Zero or
     * less means fetched data never expires.
     */
    private var mExpireTime: Long = 0

    /**
     * Stays true until a fetch succeeds or is confirmed unchanged, because mUpdateTime starts at 0
     * and cache or asset loads never set it. After that it is true only once mExpireTime has
     * passed. For example, an expiry of now+60000 keeps the data clean for a minute, while an
     * expiry of 0 keeps it clean for good.
     */
    val isDirty: Boolean
        get() {
            if (mUpdateTime > 0 && (mExpireTime <= 0 || mExpireTime > System.currentTimeMillis())) {
                return false
            }
            return true
        }

    constructor(context: Context, url: String, version: Int, listener: Listener?) {
        mContext = context.applicationContext
        this.url = url
        mListener = WeakReference(listener)
        // The cache file name is the URL's MD5 hex, with the version number appended when version
        // is positive. A different version therefore looks up a different cache file.
        mCacheFile = if (version > 0) {
            String.format("%s%d", md5(url),version)
        } else md5(url).toString()
        DGAdLog.d("Version", "melteno_ad_common_version : 3.0.1")
    }

    fun setExpireTime(expireTime: Long) {
        mExpireTime = expireTime
    }

    /**
     * Returns at once if the data is fresh or a request is already in flight. Both response
     * callbacks clear mReq, which lets async run again.
     */
    fun async(context: Context) {
        if (!isDirty || mReq != null) {
            return
        }
        // Local sources are tried only before any JSON has been loaded: the cache file first, then
        // the listener's asset text. The debug flag isOnlyUseLocalConfig skips the cache file.
        if (null == jsonObject) {
            val cachePath = DGAdFileHelper.getFilePath(mContext, mCacheFile)
            if (DGAdFileHelper.isFileExists(cachePath)
                && !DataTransferStation.debugSettings.optBoolean("isOnlyUseLocalConfig")
            ) {
                val str = DGAdFileHelper.readFile(cachePath)
                // The length check above 2 rejects empty text and the two-character "{}". A parse
                // failure leaves jsonObject null, so the asset fallback below still runs.
                // onCacheData fires for the cache only, not for assets.
                if (null != str && str.length > 2) {
                    try {
                        jsonObject = JSONObject(str)
                        mListener?.get()?.onCacheData(this)
                    } catch (ignore: JSONException) {
                    }
                }
            }

            if (null == jsonObject) {
                val assetsData = mListener?.get()?.getAssetsData(this, context)
                if (assetsData != null && assetsData.length > 2) {
                    try {
                        jsonObject = JSONObject(assetsData)
                    } catch (ex: JSONException) {
                    }
                }
            }
        }

        // In local-only mode no request is sent, and the listener gets a null error even if
        // neither source produced data.
        if (DataTransferStation.debugSettings.optBoolean("isOnlyUseLocalConfig")) {
            mListener?.get()?.onJsonResponse(this, null)
            return
        }


        val cachePath = DGAdFileHelper.getFilePath(mContext, mCacheFile)
        val etagKey = String.format("ETAG_%s", mCacheFile)

        mReq = DGAdJsonObjectRequest(Request.Method.GET, url ,null,
            fun(response: JSONObject) {
                // The ETag is read before mReq is cleared, since clearing drops the request
                // object. Clearing it lets the next async start a new fetch.
                val tag = mReq?.responseEtag
                mReq = null
                // A body carrying an "err" key is passed on as the error text and leaves
                // jsonObject and the cache untouched.
                if (response.has("err")) {
                    mListener?.get()?.onJsonResponse(this, response.optString("err"))
                } else {
                    try {
                        val newStr = response.toString()
                        // This uses the same length rule as the cache read, so a "{}" response is
                        // not stored, yet the listener still gets a null error.
                        if (newStr.length > 2) {
                            jsonObject = JSONObject(newStr)
                            mUpdateTime = System.currentTimeMillis()
                            // The ETag is saved only after the cache file was written, so no ETag
                            // is saved for content that failed to reach disk.
                            if (DGAdFileHelper.writeFile(cachePath, response.toString())) {
                                if (tag != null) {
                                    mContext.getSharedPreferences("DGAdJson", Context.MODE_PRIVATE).edit().putString(etagKey, tag).apply()
                                }
                            }
                        }
                        mListener?.get()?.onJsonResponse(this, null)
                    } catch (ex: JSONException) {
                        mListener?.get()?.onJsonResponse(this, ex.message)
                    }
                }
            }, fun(error: VolleyError) {
                var message: String? = error.message
                // An AuthFailureError marks this config invalid and replaces the message text.
                if (error is AuthFailureError) {
                    isValid = false
                    message = "s3 file no found"
                }
                // When the response ETag recorded on the request equals the one sent, the failure
                // is treated as unchanged data. The update time is refreshed, the listener gets a
                // null error, and the existing jsonObject is kept. This is read before mReq is
                // cleared.
                val matchEtag = mReq?.isEtagMatch()
                if (matchEtag == true) {
                    mUpdateTime = System.currentTimeMillis()
                }
                mReq = null ;
                if (mListener?.get() != null) {
                    if (matchEtag == true) {
                        mListener?.get()?.onJsonResponse(this, null)
                    } else {
                        mListener?.get()?.onJsonResponse(this, message
                            ?: "unknown error")
                    }
                }
            })

        if (mReq != null) {
            mReq?.setShouldCache(false)
        }

        // The saved ETag is sent only while the cache file exists, so no If-None-Match goes out
        // when there is no cached copy behind it.
        if (DGAdFileHelper.isFileExists(cachePath)) {
            val etag = mContext.getSharedPreferences("DGAdJson", Context.MODE_PRIVATE).getString(etagKey, null);
            mReq?.requestEtag = etag
        }

        DGAdNetwork.getInstance(mContext)?.addToRequestQueue<JSONObject>(mReq!!)
    }

    private fun md5(str: String?): String? {
        return if (str != null) digest(str, "MD5") else null
    }

    // Hex digest of the UTF-8 bytes of the message, or null if the algorithm is unavailable
    private fun digest(message: String, algorithm: String): String? {
        return try {
            val md = MessageDigest.getInstance(algorithm)
            val bytes = md.digest(message.toByteArray(Charset.forName("UTF-8")))
            val sb = StringBuffer()
            for (b in bytes) {
                // Masking with 0xff turns a negative byte into 0 to 255. OR-ing with 0x100 then
                // forces three hex digits, so substring(1,3) keeps a zero-padded pair. For
                // example, byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toHexString((b.toInt() and 0xff) or 0x100).substring(1, 3))
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            null
        } catch (e: UnsupportedEncodingException) {
            null
        }
    }

    /**
     * getAssetsData supplies fallback JSON text when no cache is usable, and onCacheData follows a
     * successful cache load. onJsonResponse reports each local-only or network outcome, where a
     * null err means new or unchanged data.
     */
    interface Listener {
        fun onJsonResponse(json: DGAdJson, err: String?)
        fun onCacheData(json: DGAdJson)
        fun getAssetsData(json: DGAdJson, context: Context): String?
    }
}
