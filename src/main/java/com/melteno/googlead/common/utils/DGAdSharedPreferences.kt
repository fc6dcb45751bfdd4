/*
 * Reads and writes single values in one private SharedPreferences file, which is opened on the
 * first call to any accessor. createSharedPreferences caches both the preferences and one Editor,
 * so later calls ignore the context they pass. Each put method edits through that shared Editor
 * and then calls apply. apply updates memory at once and saves to disk in the background, so a get
 * that follows sees the new value.
 */
package com.melteno.googlead.common.utils

import android.content.Context
import android.content.SharedPreferences

object DGAdSharedPreferences {

    private const val PREFS_NAME = "ad_prefs"
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    private fun createSharedPreferences(context: Context) {
        if (sharedPreferences != null) return
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        editor = sharedPreferences!!.edit()
    }

    fun putString(context: Context, key: String, value: String) {
        createSharedPreferences(context)
        editor?.putString(key, value)
        editor?.apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        createSharedPreferences(context)
        editor?.putInt(key, value)
        editor?.apply()
    }

    fun putLong(context: Context, key: String, value: Long) {
        createSharedPreferences(context)
        editor?.putLong(key, value)
        editor?.apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        createSharedPreferences(context)
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    fun putFloat(context: Context, key: String, value: Float) {
        createSharedPreferences(context)
        editor?.putFloat(key, value)
        editor?.apply()
    }

    /**
     * A null defaultValue makes a missing key return null.
     */
    fun getString(context: Context, key: String, defaultValue: String?): String? {
        createSharedPreferences(context)
        // The !! relies on createSharedPreferences, called just above, having set the field.
        return sharedPreferences!!.getString(key, defaultValue)
    }

    fun getInt(context: Context, key: String, defaultValue: Int): Int {
        createSharedPreferences(context)
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defaultValue.
        return sharedPreferences!!.getInt(key, defaultValue)
    }

    fun getLong(context: Context, key: String, defaultValue: Long): Long {
        createSharedPreferences(context)
        return sharedPreferences!!.getLong(key, defaultValue)
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        createSharedPreferences(context)
        return sharedPreferences!!.getBoolean(key, defaultValue)
    }

    fun getFloat(context: Context, key: String, defaultValue: Float): Float {
        createSharedPreferences(context)
        return sharedPreferences!!.getFloat(key, defaultValue)
    }
}
