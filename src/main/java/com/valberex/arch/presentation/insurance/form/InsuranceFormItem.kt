package com.valberex.arch.presentation.insurance.form

/**
 * One row of an insurance form; its type selects the view holder.
 */
abstract class InsuranceFormItem(val itemType: InsuranceItemType)

/**
 * A body row of the form.
 */
typealias InsuranceItemBody = InsuranceFormItem
