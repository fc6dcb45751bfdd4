/*
 * Small static file utilities for config caching, working on the app's private files directory and
 * its assets. getFilePath builds a path under filesDir and isFileExists checks it. readFile and
 * writeFile load or overwrite a whole text file, and readAssetFileData reads a bundled asset.
 * Caught I/O failures come back as null or false rather than as exceptions, and some of them are
 * passed to DGAdHandler.onException.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import com.melteno.googlead.common.utils.DGAdHandler
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmStatic

object DGAdFileHelper {

    //只支持私有目录加载文件
    @JvmStatic
    fun getFilePath(context: Context, filename: String) = when {
        // An empty name yields null rather than the directory itself. The path is not checked for
        // existence: for example, "a.json" gives filesDir, a separator, then "a.json".
        filename.isEmpty() -> null
        else -> "${context.filesDir}${File.separator}$filename"
    }

    /**
     * Null or empty paths, such as getFilePath returns for an empty name, count as missing.
     */
    @JvmStatic
    fun isFileExists(path: String?): Boolean = when {
        path.isNullOrEmpty() -> false
        else -> File(path).exists()
    }

    /**
     * Reads the asset with a single read sized by available() and decodes it as UTF-8. Returns
     * null when the asset reports zero bytes, or when opening or reading throws an IOException,
     * which goes to DGAdHandler.
     */
    @JvmStatic
    fun readAssetFileData(context: Context, filePath: String): String? {
        var rs: String? = null
        try {
            val inputStream: InputStream? = context.assets.open(filePath)
            inputStream?.use {
                val available = inputStream.available()
                if (available > 0) {
                    val buffer = ByteArray(available)
                    inputStream.read(buffer)
                    rs = String(buffer, Charsets.UTF_8)
                }
                inputStream.close()
            }
        } catch (e: IOException) {
            DGAdHandler.onException(e)
        }
        return rs
    }

    /**
     * Returns null for a null or empty path, a missing file, an open failure or any failed
     * readLine. Otherwise it returns the lines joined without their line breaks, so a file holding
     * "a\nb" yields "ab".
     */
    @JvmStatic
    fun readFile(path: String?): String? {

        if (path.isNullOrEmpty()) return null

        val file = File(path)
        if (!file.exists()) return null

        val reader: BufferedReader?
        try {
            reader = BufferedReader(FileReader(file))
        } catch (e: FileNotFoundException) {
            return null
        }

        var readFailed = false
        val sb = StringBuilder()
        var tempString: String?
        while (true) {
            try {
                tempString = reader.readLine() ?: break
            } catch (e: IOException) {
                // stop reading; the result is discarded once a read has failed
                readFailed = true
                break
            }
            sb.append(tempString)
        }

        // A failure on close is only reported, and the text already read is still returned.
        try {
            reader.close()
        } catch (e: IOException) {
            DGAdHandler.onException(e)
        }

        return if (readFailed) null else sb.toString()
    }

    /**
     * Replaces any existing content of the file with text. Returns false for a null or empty path,
     * for null text, or for an IOException on open or write. Empty text still returns true and
     * leaves an empty file.
     */
    @JvmStatic
    fun writeFile(path: String?, text: String?): Boolean {
        if (path.isNullOrEmpty() || (text == null)) {
            return false
        }
        val file = File(path)

        val writer: BufferedWriter?
        try {
            writer = BufferedWriter(FileWriter(file))
        } catch (e: IOException) {
            DGAdHandler.onException(e)
            return false
        }

        // Closing inside the try flushes the buffer, so a write error that only appears at flush
        // time is still caught and becomes false.
        try {
            writer.write(text)
            writer.close()
        } catch (e: IOException) {
            DGAdHandler.onException(e)
            try {
                writer.close()
            } catch (ignored: IOException) {
            }
            return false
        }

        return true
    }
}
