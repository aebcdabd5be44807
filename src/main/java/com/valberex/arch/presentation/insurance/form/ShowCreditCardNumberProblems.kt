/*
 * Zero-argument callback that calls setShowValidationProblems with 2, CC_NUMBER and true.
 */
package com.valberex.arch.presentation.insurance.form

import com.valberex.arch.data.InfoValue

internal object ShowCreditCardNumberProblems : () -> Unit {
    override fun invoke() = setShowValidationProblems(2, InfoValue.CC_NUMBER, true)
}
