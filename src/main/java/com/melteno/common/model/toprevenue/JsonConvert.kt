/*
 * Parses a JSON object of per-country revenue entries into TopRevenue; empty or malformed input
 * gives null.
 */
package com.melteno.common.model.toprevenue

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonConvert {
    fun jsonToTopRevenue(json: String): TopRevenue? = try {
        val type = object : TypeToken<Map<String, CountryTopRevenue>>() {}.type
        Gson().fromJson<Map<String, CountryTopRevenue>>(json, type)?.let { TopRevenue(it) }
    } catch (e: Exception) {
        null
    }
}
