package com.valberex.arch.data

/**
 * One insurance package: table[duration in months][upper bound of the price range] = price.
 */
data class Pricing(val name: String?, val table: HashMap<String, HashMap<String, Double>>?)
