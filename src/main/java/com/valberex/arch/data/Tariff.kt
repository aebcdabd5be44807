/*
 * Holds a chosen tariff's type, name and start date, all mutable and nullable.
 */
package com.valberex.arch.data

data class Tariff(var type: TariffType?, var name: String? = null, var insuranceStartDate: String? = null)
