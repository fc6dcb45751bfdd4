/*
 * Ad grades as single-bit flags, so one Long mask can combine several grades.
 */
package com.melteno.googlead.common.model

enum class DGAdGrade(val value: Long) {
    Unknown(0),
    High(1 shl 0),
    Middle(1 shl 1),
    Low(1 shl 2);

    /**
     * Unknown's value is 0, so it never hits any mask.
     */
    fun isHit(value: Long): Boolean {
        return (value and this.value) != 0L
    }

    companion object {
        private val map: Map<Long, DGAdGrade> = values().associateBy { it.value }

        /**
         * Only exact single values match; a combined mask such as 3 maps to Unknown.
         */
        fun fromValue(value: Long): DGAdGrade {
            return map[value] ?: Unknown
        }

        /**
         * ORs every grade's bit: 0|1|2|4 gives 7.
         */
        fun getAllValue(): Long {
            var allValue: Long = 0
            for (value in values()) {
                allValue = allValue or value.value
            }
            return allValue
        }

        fun isHighOrMiddle(value: DGAdGrade): Boolean {
            return (value == High) || (value == Middle)
        }

        fun isHigh(value: DGAdGrade): Boolean {
            return (value == High)
        }
    }
}
