/*
 * Gson deserializer building a DynamicValue from config JSON. A two-element array becomes a
 * ProbabilityIntValue holding an int value and its probability, and any other element is read as a
 * plain IntValue.
 */
package com.melteno.common.model.config

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class DynamicIntValueDeserializer : JsonDeserializer<DynamicValue> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DynamicValue {
        return when {
            json.isJsonArray -> {
                val array = json.asJsonArray
                // Arrays of any other length give null here and so reach the JsonParseException.
                // For example, [5, 0.3] yields value 5 with probability 0.3.
                val pair = array.takeIf { it.size() == 2 }?.let {
                    ProbabilityValue(it[0].asInt, it[1].asDouble)
                }
                pair?.let { DynamicValue.ProbabilityIntValue(it) }
                    ?: throw JsonParseException("Invalid array format for ProbabilityInt")
            }
            else -> DynamicValue.IntValue(json.asInt)
        }
    }
}
