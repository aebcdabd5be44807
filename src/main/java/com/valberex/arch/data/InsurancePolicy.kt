package com.valberex.arch.data

/**
 * A policy as the insurance API returns it. Dates are epoch milliseconds.
 */
data class InsurancePolicy(
        val id: String?,
        val policyNumber: String?,
        val active: Boolean?,
        val documents: ArrayList<Document>,
        val firstName: String?,
        val lastName: String?,
        val insuranceHolderEmail: String?,
        val phoneNumber: String?,
        val bikeManufacturer: String?,
        val bikeModel: String?,
        val bikeFrameNumber: String?,
        val bikeBatteryId: String?,
        val bikePurchasePrice: Double,
        val bikePurchaseDate: Long?,
        val insuranceStartDate: Long?,
        val tariffType: String?,
        val paymentInterval: String?
)
