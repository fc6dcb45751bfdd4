package com.melteno.common.model.extension

import com.google.gson.Gson

/**
 * 将JSON数据解析为指定类型的对象。
 *
 * 本函数尝试将JSON字符串反序列化为泛型类型T的实例。
 * 它使用Gson库来处理反序列化。
 *
 * @param T 要反序列化JSON的目标对象的类型。
 * @param jsonData 表示对象的JSON数据字符串。
 * @return 如果反序列化成功，则返回反序列化的T类型对象；否则返回null。
 *
 * 使用示例：
 * ```
 * data class User(val name: String, val age: Int)
 *
 * fun main() {
 *     val jsonString = "{\"name\": \"Alice\", \"age\": 30}"
 *     val user: User? = parseJsonToObject(jsonString)
 *     user?.let {
 *         println("Name: ${it.name}, Age: ${it.age}")
 *     } ?: println("Failed to parse JSON")
 * }
 * ```
 */
inline fun <reified T> parseJsonToObject(jsonData: String): T? = try {
    val gson = Gson()
    // T::class.java drops type arguments, so for a generic T such as List<Foo>, Gson builds maps
    // instead of Foo elements.
    gson.fromJson(jsonData, T::class.java)
} catch (ex: Exception) {
    // A JSON literal null and malformed input both yield null here.
    null
}

/**
 * 将对象转换为其JSON表示形式。
 *
 * 本函数尝试将给定对象转换为JSON字符串表示形式。
 * 如果在转换过程中出现任何异常，函数将返回null。
 *
 * @param obj 要转换为JSON的对象。
 * @return 表示对象的JSON字符串，或null表示失败。
 */
fun <T> convertObjectToJson(obj: T): String? = try {
    Gson().toJson(obj)
} catch (ex: Exception) {
    null
}
