package com.valberex.arch.presentation.insurance.form

/**
 * Footer note; body is a string resource.
 */
class InsuranceItemFooterText(val body: Int) : InsuranceFormItem(InsuranceItemType.FOOTER_TEXT)
