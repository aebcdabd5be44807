/*
 * Maps the set of missing form fields to a LiveData<Boolean> for INTERVAL by delegating to
 * shouldShowValidationError.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.valberex.arch.data.InfoValue

internal object IntervalErrorMapper : Function<Set<InfoValue>, LiveData<Boolean>> {
    /**
     * Passes 1 where the other error mappers pass 2.
     */
    override fun apply(missingFields: Set<InfoValue>) =
        shouldShowValidationError(missingFields, 1, InfoValue.INTERVAL)
}
