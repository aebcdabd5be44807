/*
 * Form item that groups a list of subfields into one body row.
 */
package com.valberex.arch.presentation.insurance.form

class InsuranceItemBodyFields(
    val insuranceSubField: ArrayList<InsuranceSubField>
): InsuranceFormItem(InsuranceItemType.BODY_FIELDS)
