/*
 * Gson factory that acts only on primitive double fields, wrapping Gson's own double adapter so
 * that quoted numbers are accepted on read. Writing passes straight to that adapter, and create
 * returns null for every other type so Gson moves on to later factories.
 */
package com.melteno.common.model.config

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class DoubleTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType == Double::class.javaPrimitiveType) {
            // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise
            // use, so the wrapper cannot recurse into create.
            val delegate = gson.getDelegateAdapter(this, type) as TypeAdapter<Double>
            return DoubleTypeAdapter(delegate) as TypeAdapter<T>
        }
        return null
    }

    private inner class DoubleTypeAdapter(
        private val delegate: TypeAdapter<Double>
    ) : TypeAdapter<Double>() {

        override fun write(out: JsonWriter, value: Double?) {
            delegate.write(out, value)
        }

        override fun read(reader: JsonReader): Double? {
            // 处理空值
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            // 处理字符串格式
            if (reader.peek() == JsonToken.STRING) {
                return reader.nextString().trim().let {
                    if (it.isEmpty()) null else it.toDouble()
                }
            }

            // 默认处理
            return delegate.read(reader)
        }
    }
}
