/*
 * Form item for a text row with a checkbox, optional validation and links.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

import kotlin.Pair

/**
 * linkClicked is the only mutable property. Each linkText pair holds an Int with its callback.
 */
class InsuranceItemBodyTextWCheck(
    val text: Int,
    val validationErrorText: Int?,
    val validationProblem: LiveData<Boolean>?,
    val checked: (Boolean) -> Unit,
    var linkClicked: ((() -> Unit))?,
    val linkText: Array<Pair<Int, () -> Unit>>?
): InsuranceFormItem(InsuranceItemType.BODY_TEXT_W_CHECKBOX)
