/*
 * Form item for a body action: an Int text and an optional callback.
 */
package com.valberex.arch.presentation.insurance.form

class InsuranceItemBodyAction(
    val text: Int,
    val function: (() -> Unit)?
): InsuranceFormItem(InsuranceItemType.BODY_ACTION)
