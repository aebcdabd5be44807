/*
 * Zero-argument callback that calls setShowValidationProblems with 2, CC_CVC and true.
 */
package com.valberex.arch.presentation.insurance.form

import com.valberex.arch.data.InfoValue

internal object ShowCreditCardCvcProblems : () -> Unit {
    override fun invoke() = setShowValidationProblems(2, InfoValue.CC_CVC, true)
}
