/*
 * Maps the set of missing form fields to a LiveData<Boolean> for CC_DATE by delegating to
 * shouldShowValidationError with 2.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.valberex.arch.data.InfoValue

internal object CreditCardDateErrorMapper : Function<Set<InfoValue>, LiveData<Boolean>> {
    override fun apply(missingFields: Set<InfoValue>) =
        shouldShowValidationError(missingFields, 2, InfoValue.CC_DATE)
}
