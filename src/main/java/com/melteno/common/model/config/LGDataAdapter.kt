/*
 * Gson adapter that writes LgData as a three-number JSON array and reads it back, mapping JSON
 * null to null in both directions.
 */
package com.melteno.common.model.config

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melteno.common.model.event.LgData

/**
 * LgData as the config writes it: [ltvInFirstDay, timeWindow, multiple].
 */
class LGDataAdapter : TypeAdapter<LgData?>() {
    override fun write(out: JsonWriter, value: LgData?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // Order matters: read maps the positions back as ltvInFirstDay, timeWindow, multiple.
        out.beginArray().value(value.ltvInFirstDay).value(value.timeWindow).value(value.multiple).endArray()
    }

    override fun read(reader: JsonReader): LgData? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        reader.beginArray()
        val values = mutableListOf<Double>()
        while (reader.hasNext()) values.add(reader.nextDouble())
        reader.endArray()
        // Exactly three elements are required, otherwise null; toInt truncates, so [1.9, 7, 2.5]
        // becomes LgData(1, 7, 2.5).
        return if (values.size == 3) LgData(values[0].toInt(), values[1].toInt(), values[2]) else null
    }
}
