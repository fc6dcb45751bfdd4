/*
 * Weighted random choice over ProbabilityValue items, where each item wins in proportion to its
 * probability.
 */
@file:JvmName("ProbabilityValueKt")

package com.melteno.common.model.config

import kotlin.random.Random

fun <T> List<ProbabilityValue<T>>.random(): ProbabilityValue<T> {
    val total = sumOf { it.probability }

    // The range must be non-empty, so an empty list or zero total throws. Weights 0.2 and 0.8 with
    // point 0.5 pick the second item.
    val point = Random.nextDouble(total)
    var accumulated = 0.0

    for (item in this) {
        accumulated += item.probability
        if (point < accumulated) {
            return item
        }
    }
    return last() // Fallback in case of floating point precision issues
}
