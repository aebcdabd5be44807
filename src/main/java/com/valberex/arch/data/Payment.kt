/*
 * Carries payment details; bank and card fields are nullable, while names, type and interval are
 * required.
 */
package com.valberex.arch.data

data class Payment(
    val type: String,
    val iban: String?,
    val bic: String?,
    val firstName: String,
    val lastName: String,
    val cardNumber: String?,
    val expirationMonth: String?,
    val expirationYear: String?,
    val interval: String
)
