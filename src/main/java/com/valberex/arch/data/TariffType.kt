package com.valberex.arch.data

enum class TariffType(val value: Int) {
    UNKNOWN(-1),
    kasko(0),
    theft(1),
    theft_kasko(2);

    companion object {
        /**
         * Throws NoSuchElementException when no entry has the given value.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
