/*
 * Immutable pair of a reward's label and amount.
 */
package com.melteno.googlead.common.model

data class DGAdReward(
    val label: String,
    val amount: Int
)
