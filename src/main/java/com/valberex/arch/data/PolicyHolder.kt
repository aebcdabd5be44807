/*
 * Immutable record of a person's name, birth date, contact details and nested Address, all
 * non-null.
 */
package com.valberex.arch.data

data class PolicyHolder(
    val salutation: String,
    val firstName: String,
    val lastName: String,
    val birthDate: String,
    val phoneNumber: String,
    val email: String,
    val address: Address
)
