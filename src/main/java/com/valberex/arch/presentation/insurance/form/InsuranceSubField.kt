package com.valberex.arch.presentation.insurance.form

/**
 * One field inside a body-fields row; weight is its share of the row's width.
 */
abstract class InsuranceSubField(val weight: Int)
