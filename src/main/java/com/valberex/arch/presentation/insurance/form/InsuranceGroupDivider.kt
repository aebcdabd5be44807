/*
 * Form item for a group divider with an optional Int name.
 */
package com.valberex.arch.presentation.insurance.form

class InsuranceGroupDivider(
    val groupFullName: Int?
): InsuranceFormItem(InsuranceItemType.FIELD_DIVIDER)
