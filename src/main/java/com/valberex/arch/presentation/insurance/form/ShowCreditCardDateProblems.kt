/*
 * Zero-argument callback that calls setShowValidationProblems with 2, CC_DATE and true.
 */
package com.valberex.arch.presentation.insurance.form

import com.valberex.arch.data.InfoValue

internal object ShowCreditCardDateProblems : () -> Unit {
    override fun invoke() = setShowValidationProblems(2, InfoValue.CC_DATE, true)
}
