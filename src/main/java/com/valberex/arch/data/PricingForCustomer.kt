/*
 * Holds one tariff's prices as Doubles and an Int interval, tagged by its TariffType.
 */
package com.valberex.arch.data

data class PricingForCustomer(
        val type: TariffType,
        val name: String,
        val activePrice: Double,
        val yearPrice: Double,
        val monthPrice: Double,
        val interval: Int)
