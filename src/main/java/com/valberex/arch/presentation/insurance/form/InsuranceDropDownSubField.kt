/*
 * Holds the data for a drop-down sub-field: its hint, preselected position, selection callback,
 * validation error id, validation LiveData and its items.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

class InsuranceDropDownSubField(
        maxLength: Int,
        val hint: Int?,
        val preselectedPosition: Int,
        val onItemSelected: ((value: String?, position: Int, first: Boolean) -> Unit),
        val validationErrorId: Int,
        val validationProblems: LiveData<Boolean>,
        val items: LiveData<Array<Pair<String, Int>>>
) : InsuranceSubField(maxLength)
