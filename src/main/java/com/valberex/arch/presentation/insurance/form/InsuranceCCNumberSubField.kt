package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

/**
 * Card-number field: a text field whose input is shown in groups of four digits.
 */
class InsuranceCCNumberSubField(
        inputType: Int,
        hint: Int?,
        valueGetter: () -> String?,
        valueLiveData: LiveData<String>?,
        maxLength: Int,
        validationErrorId: Int?,
        validationProblems: LiveData<Boolean>?,
        valueSetter: ((text: String?) -> Unit)?,
        nextAction: (() -> Unit)?,
        val fullScreenKeyboard: Boolean
) : InsuranceTextSubField(maxLength, hint, valueGetter, valueLiveData, inputType, validationErrorId, validationProblems, valueSetter, nextAction, false, null)
