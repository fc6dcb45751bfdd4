/*
 * Gson adapter for nullable Double values. It writes null as JSON null. On read, JSON null and
 * text that does not parse as a number become null instead of an error.
 */
package com.melteno.common.model.config

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class DoubleTypeAdapter : TypeAdapter<Double?>() {
    override fun write(out: JsonWriter?, value: Double?) {
        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(value)
        }
    }

    override fun read(reader: JsonReader): Double? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        // nextString also accepts a NUMBER token and returns its text, so both 3.5 and "3.5" reach
        // the parse, while "abc" yields null.
        val stringValue = reader.nextString()
        return try {
            stringValue!!.toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
