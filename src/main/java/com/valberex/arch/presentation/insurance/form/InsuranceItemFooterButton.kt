/*
 * Form item for the footer button, typed FOOTER_BUTTON.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

/**
 * enabled is optional LiveData, and function holds the button's callback.
 */
class InsuranceItemFooterButton(
    val buttonText: Int,
    val enabled: LiveData<Boolean>?,
    val function: () -> Unit
): InsuranceFormItem(InsuranceItemType.FOOTER_BUTTON)
