/*
 * Gives each kind of form item a fixed integer code and maps a code back to its kind.
 */
package com.valberex.arch.presentation.insurance.form

enum class InsuranceItemType(val value: Int) {
    HEADER(1),
    FOOTER_TEXT(2),
    FOOTER_BUTTON(3),
    FOOTER_NAV(4),
    BODY_TEXT_W_CHECKBOX(5),
    BODY_DROP_DOWN(6),
    BODY_LINK(7),
    BODY_ACTION(8),
    BODY_FIELDS(9),
    FIELD_DIVIDER(10);

    companion object {
        /**
         * first throws NoSuchElementException when no entry matches, e.g. fromInt(11).
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
