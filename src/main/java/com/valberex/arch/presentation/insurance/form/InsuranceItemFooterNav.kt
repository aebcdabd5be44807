package com.valberex.arch.presentation.insurance.form

/**
 * Holds the page position and the callbacks for the back and forward controls.
 */
class InsuranceItemFooterNav (val page: Int, val pageCount: Int, val backFunction: () -> Unit, internal val fwdFunction: () -> Unit) :
        InsuranceFormItem(InsuranceItemType.FOOTER_NAV)
