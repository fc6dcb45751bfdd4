package com.melteno.common.model.config

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class EmptyStringToNullDeserializer : JsonDeserializer<Double?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Double? {
        // A missing element or blank string gives null; numbers and numeric strings both parse.
        return json?.asString?.takeIf { it.isNotBlank() }?.toDouble()
    }
}
