/*
 * Zero-argument callback that calls setShowValidationProblems with 2, PAYMENT_FIRST_NAME and true.
 */
package com.valberex.arch.presentation.insurance.form

import com.valberex.arch.data.InfoValue

internal object ShowPaymentFirstNameProblems : () -> Unit {
    override fun invoke() = setShowValidationProblems(2, InfoValue.PAYMENT_FIRST_NAME, true)
}
