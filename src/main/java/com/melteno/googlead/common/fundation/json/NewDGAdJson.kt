/*
 * Loads a JSON ad configuration: it first restores a copy from a local file or bundled assets,
 * then fetches the URL through Volley, sending the stored ETag when a cached file exists. A
 * successful response replaces the in-memory object, is written to a file keyed by the URL hash
 * and version, and has its ETag saved in shared preferences. Failures fall back to the locally
 * loaded text. Results reach the caller only through DGAdJsonListener.onSuccess, so set the
 * listener before calling asyncRequestConfig. mReq also acts as an in-flight guard, and
 * mUpdateTime and mExpireTime decide whether a call does anything at all.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import android.text.TextUtils
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject

class NewDGAdJson {

    private val mContext: Context
    private var mJsonObject: JSONObject? = null
    private var mUpdateTime: Long = 0
    private var mExpireTime: Long = 0
    private var dgAdJsonListener: DGAdJsonListener? = null
    private var mReq: DGAdJsonObjectRequest? = null
    /**
     * Cleared only when a request fails with AuthFailureError; nothing here sets it back to true.
     */
    var isValid = true
        private set

    constructor(context: Context) {
        // Keeps the application context, so this object does not hold on to an Activity that was
        // passed in.
        mContext = context.applicationContext
        DGAdLog.d("Version", "melteno_ad_common_version : 3.0.1")
    }

    fun setDgAdJsonListener(dgAdJsonListener: DGAdJsonListener) {
        this.dgAdJsonListener = dgAdJsonListener
    }

    /**
     * True before the first successful download (mUpdateTime is 0) and, when an expiry is set,
     * once it has passed; with an expiry of 0 a fetched config never goes stale.
     */
    private val isDirty: Boolean
        get() {
            if (mUpdateTime <= 0) {
                return true
            }
            return mExpireTime > 0 && mExpireTime <= System.currentTimeMillis()
        }

    fun asyncRequestConfig(
        context: Context,
        url: String,
        filePath: String,
        defaultFilePath: String,
        version: Int
    ) {
        // Returns early when the config is still fresh or a request is already in flight, so
        // repeated calls don't queue duplicates.
        if (!isDirty || mReq != null) {
            return
        }

        // The cache tag is the lowercase MD5 hex of the URL followed by the version digits, so
        // version 3 gives the 32 hex characters then "3"; a version of 0 or less uses the hash
        // alone.
        val verTag: String = if (version > 0) {
            String.format("%s%d", md5(url), version)
        } else {
            md5(url).toString()
        }

        // Holds the locally loaded text, which the response lambdas capture as a fallback; it
        // stays null if mJsonObject was already set by an earlier call.
        var result: String? = null
        if (mJsonObject == null) {
            val destPath = DGAdFileHelper.getFilePath(mContext, verTag)
            if (DGAdFileHelper.isFileExists(destPath)) {
                // With the only-local debug flag the downloaded file is skipped and the bundled
                // assets are used instead.
                if (!DataTransferStation.debugSettings
                        .optBoolean("isOnlyUseLocalConfig")
                ) {
                    result = DGAdFileHelper.readFile(destPath)
                    // The length check skips empty text and an empty object such as "{}"; a parse
                    // error leaves mJsonObject null, so the asset fallback runs.
                    if (result != null && result.length > 2) {
                        try {
                            mJsonObject = JSONObject(result)
                        } catch (e: JSONException) {
                        }
                    }
                }
            }
            if (mJsonObject == null) {
                result = getAssetsData(filePath, context)
                // The default asset path is tried only when the primary one yields no text.
                if (result == null) {
                    result = getAssetsData(defaultFilePath, context)
                }
                if (result != null && result.length > 2) {
                    try {
                        mJsonObject = JSONObject(result)
                    } catch (e: JSONException) {
                    }
                }
            }
        }

        // Only-local mode reports the current object at once and never issues a network request.
        if (DataTransferStation.debugSettings
                .optBoolean("isOnlyUseLocalConfig")
        ) {
            dgAdJsonListener?.onSuccess(mJsonObject.toString())
            return
        }

        val destPath = DGAdFileHelper.getFilePath(mContext, verTag)
        val eTagKey = java.lang.String.format("ETAG_%s", verTag)
        val self: NewDGAdJson = this
        mReq = DGAdJsonObjectRequest(
            Request.Method.GET, url, null,
            { response: JSONObject ->
                val etag = mReq?.responseEtag
                // The ETag is read before mReq is cleared; clearing mReq lets a later call start a
                // new fetch.
                mReq = null
                // A body with an "err" key is treated as a failure, and the local text is
                // delivered instead.
                if (response.has("err")) {
                    if (result != null) {
                        dgAdJsonListener?.onSuccess(result)
                    }
                } else {
                    DGAdLog.e("DGAdJson", "请求成功")
                    try {
                        val resultString = response.toString()
                        if (resultString.length > 2) {
                            mJsonObject = JSONObject(resultString)
                            // Setting the update time makes isDirty false, so later calls return
                            // early.
                            mUpdateTime = System.currentTimeMillis()
                            // The ETag is saved only when the file write succeeds, because it is
                            // sent later only if that file exists.
                            if (DGAdFileHelper.writeFile(destPath, response.toString())) {
                                val sp = mContext.getSharedPreferences(
                                    "NewDGAdJson", Context.MODE_PRIVATE
                                )
                                val editor = sp?.edit()
                                if (etag != null) {
                                    editor?.putString(eTagKey, etag)?.apply()
                                }
                            }
                        }
                        dgAdJsonListener?.onSuccess(resultString)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // 如果上次的有数据,继续使用上次的数据
                        if (result != null) {
                            dgAdJsonListener?.onSuccess(result)
                        }
                    }
                }
            }
        ) { error ->
            DGAdLog.e("DGAdJson", error.toString())
            if (error is AuthFailureError) {
                self.isValid = false
            }
            if (result != null) {
                dgAdJsonListener?.onSuccess(result)
            }
            // A request whose ETag matched counts as current: the cached copy is kept and
            // mUpdateTime is refreshed. mReq is checked here before it is cleared below.
            if (mReq != null) {
                if (mReq!!.isEtagMatch()) {
                    mUpdateTime = System.currentTimeMillis()
                }
            }
            mReq = null
        }
        // Volley's own cache is turned off because caching is handled here by the file and the
        // ETag.
        mReq!!.setShouldCache(false)

        // A stored ETag is attached only when the cached file is present, so a missing file forces
        // a full download.
        if (DGAdFileHelper.isFileExists(destPath)) {
            val sp = mContext.getSharedPreferences(
                "NewDGAdJson", Context.MODE_PRIVATE
            )
            val etag = sp?.getString(eTagKey, null)
            mReq?.requestEtag = etag
        }
        DGAdNetwork.getInstance(mContext)?.addToRequestQueue(mReq!!)
    }

    private fun getAssetsData(filePath: String, context: Context): String? {
        var result: String? = null
        // When a crypto handler is registered, the asset is decrypted first; if there is no
        // handler or the asset is empty, the raw asset text is read instead.
        if (DGAdHandler.cryptoHandler != null) {
            val encryptedData = DGAdFileHelper.readAssetFileData(context, filePath)
            if (!TextUtils.isEmpty(encryptedData)) {
                result = DGAdHandler.cryptoHandler!!.decrypt(encryptedData!!)
            }
        }
        if (result == null) {
            result = DGAdFileHelper.readAssetFileData(
                context, filePath
            )
        }
        return result
    }

    interface DGAdJsonListener {
        fun onSuccess(result: String?)
    }

    /**
     * Returns null for a null input; digest also returns null if the algorithm is unavailable.
     */
    private fun md5(string: String?): String? {
        return if (string != null) {
            digest(string, "MD5")
        } else null
    }

    private fun digest(data: String, algorithm: String): String? {
        var result: String? = null
        try {
            val instance = MessageDigest.getInstance(algorithm)
            val utf8 = Charset.forName("UTF-8")
            val digests = instance.digest(data.toByteArray(utf8))
            result = hex(digests)
        } catch (ignored: NoSuchAlgorithmException) {
        } catch (ignored: UnsupportedEncodingException) {
        }
        return result
    }

    private fun hex(array: ByteArray): String {
        val sb = StringBuffer()
        for (b in array) {
            // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps two with a
            // leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
            sb.append(
                Integer.toHexString(
                    b.toInt() and 0xFF or 0x100
                ).substring(1, 3)
            )
        }
        return sb.toString()
    }
}
