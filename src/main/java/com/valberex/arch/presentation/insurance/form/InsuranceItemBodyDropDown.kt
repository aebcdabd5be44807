package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

import kotlin.Pair

/**
 * Drop-down row whose items come through LiveData, so the list can arrive later.
 */
class InsuranceItemBodyDropDown(val dropDownText: Int?,
                                val initialIndex: Int?,
                                val initialValue: String?,
                                val selected: (String?, Int, Boolean) -> Unit,
                                val validationErrorText: Int,
                                val validationProblem :LiveData<Boolean>,
                                val items: LiveData<Array<Pair<String, Int>>>
): InsuranceFormItem(InsuranceItemType.BODY_DROP_DOWN)
