/*
 * Form item holding page number, page count and two optional footer navigation callbacks.
 */
package com.valberex.arch.presentation.insurance.form

class InsuranceItemFooterNav (val pageNr: Int, val pageCount: Int, val button1Action: (() -> Unit)?, internal val button2Action: (() -> Unit)?) :
        InsuranceFormItem(InsuranceItemType.FOOTER_NAV)
