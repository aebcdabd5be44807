package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

/**
 * Items come as LiveData of String/Int pairs, and initialIndex picks the starting entry.
 */
class InsuranceDropDownSubField(
        weight: Int,
        val dropDownText: Int?,
        val initialIndex: Int,
        val selected: ((value: String, position: Int, first: Boolean) -> Unit),
        val validationErrorText: Int,
        val validationProblem: LiveData<Boolean>,
        val items: LiveData<Array<Pair<String, Int>>>
) : InsuranceSubField(weight)
