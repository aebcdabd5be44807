package com.valberex.arch.data

/**
 * The ordinal is the index in the payment drop-down; NOT_SET is its title entry.
 */
enum class PaymentType {
    NOT_SET, CREDIT_CARD, IBAN
}
