package com.melteno.common.model.statistics

import java.util.Locale

/**
 * An ISO country code, upper case; it keys the top revenue table.
 */
data class Country(val code: String) {
    companion object {
        val UNKNOWN = Country("UNKNOWN")

        fun valueOf(code: String): Country {
            require(code.isNotBlank()) { "no country code" }
            return Country(code.trim().uppercase(Locale.ROOT))
        }
    }
}
