/*
 * Pairs a value with a weight, which need not sum to 1 across a list because random draws against
 * the total.
 */
package com.melteno.common.model.config

data class ProbabilityValue<T>(
    val value: T,
    val probability: Double
)
