/*
 * Config integer that is either fixed or paired with a probability. asInt returns the integer in
 * both cases and ignores the probability.
 */
package com.melteno.common.model.config

sealed class DynamicValue {
    data class IntValue(val value: Int) : DynamicValue()
    data class ProbabilityIntValue(val value: ProbabilityValue<Int>) : DynamicValue()

    fun asInt(): Int = when (this) {
        is IntValue -> value
        is ProbabilityIntValue -> value.value
    }
}
