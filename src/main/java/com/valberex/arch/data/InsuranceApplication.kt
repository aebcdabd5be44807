/*
 * Bundles one user's insurance application with the ids of its attached documents and the consent
 * timestamps in seconds, of which only the payment-mandate consent may be null.
 */
package com.valberex.arch.data

/**
 * documentIds is a mutable ArrayList, so adding ids later also changes equals and hashCode.
 */
data class InsuranceApplication(
        val userId: Long,
        val category: String,
        val policyHolder: PolicyHolder,
        val payment: Payment,
        val product: Product,
        val tariff: Tariff,
        val reference: Reference,
        val documentIds: ArrayList<Long>,

        val consentMaxSpeedTimestampSec: Long,
        val consentVehicleUndamagedTimestampSec: Long,
        val consentTCAndPPTimestampSec: Long,
        val consentPaymentMandateTimestampSec: Long?,
        val consentFilledFormMyselfTimestampSec: Long
)
