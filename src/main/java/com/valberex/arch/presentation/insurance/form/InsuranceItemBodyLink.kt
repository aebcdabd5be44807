/*
 * Form item for a link row: an Int link text and a click callback.
 */
package com.valberex.arch.presentation.insurance.form

class InsuranceItemBodyLink (
    val linkText: Int,
    val function: () -> Unit
): InsuranceFormItem(InsuranceItemType.BODY_LINK)
