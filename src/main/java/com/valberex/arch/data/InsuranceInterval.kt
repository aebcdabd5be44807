/*
 * Turns interval text into an enum, falling back to UNKNOWN.
 */
package com.valberex.arch.data

/**
 * Lowercases the text first, so "Monthly" or "12" map to a value, and null yields UNKNOWN.
 */
fun String?.toInterval(): InsuranceInterval = when (this?.lowercase()) {
    "1","month", "monthly" -> InsuranceInterval.MONTHLY
    "12", "year", "yearly" -> InsuranceInterval.YEARLY
    else -> InsuranceInterval.UNKNOWN
}

enum class InsuranceInterval {
    MONTHLY, YEARLY, UNKNOWN
}
