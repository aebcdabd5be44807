/*
 * Form item describing a drop-down body row, typed BODY_DROP_DOWN.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

import kotlin.Pair

/**
 * value is the only mutable property. Each data pair holds a String with a nullable Int, and
 * onItemSelected takes text, position and a Boolean.
 */
class InsuranceItemBodyDropDown(val title: Int?,
                                val preselectedPosition: Int?,
                                var value: String?,
                                val onItemSelected: (String?, Int, Boolean) -> Unit,
                                val validationErrorId: Int,
                                val validationProblems :LiveData<Boolean>,
                                val data: LiveData<Array<Pair<String, Int?>>>
): InsuranceFormItem(InsuranceItemType.BODY_DROP_DOWN)
