/*
 * Turns a DynamicValue list into ints, where the first element decides the mode, and an empty list
 * gives an empty list.
 */
@file:JvmName("DynamicValueKt")

package com.melteno.common.model.config

fun List<DynamicValue>.toIntArray(): List<Int> =
    firstOrNull()?.let {
        // Any other first element needs every element to be ProbabilityIntValue or the cast
        // throws, and the result is one weighted pick.
        if (it is DynamicValue.IntValue)
            map(DynamicValue::asInt)
        else
            listOf(map { (it as DynamicValue.ProbabilityIntValue).value }.random().value)
    } ?: emptyList()
