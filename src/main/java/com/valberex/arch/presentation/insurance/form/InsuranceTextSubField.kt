/*
 * Describes one text input inside a form field. maxLength is passed up to the parent. The input is
 * read through valueGetter and, when not read-only, written through valueSetter. Optional LiveData
 * streams carry the value and whether validation failed.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

open class InsuranceTextSubField (maxLength:Int,
                                   val hint: Int?,
                                   val valueGetter: () -> String?,
                                   val valueLiveData: LiveData<String>?,
                                   val inputType: Int,
                                   val validationErrorId: Int?,
                                   val validationProblems: LiveData<Boolean>?,
                                   val valueSetter: ((text:String?) -> Unit)?,
                                   val nextAction: (() -> Unit)?,
                                   val readOnly: Boolean, val descriptionId: Int?) : InsuranceSubField(maxLength)
