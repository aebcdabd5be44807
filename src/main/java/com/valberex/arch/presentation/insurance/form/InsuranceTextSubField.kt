package com.valberex.arch.presentation.insurance.form

import androidx.lifecycle.LiveData

/**
 * editText is a function, so the current text is read on each call. The LiveData values and
 * callbacks are nullable, so they are optional.
 */
open class InsuranceTextSubField (weight:Int,
                                   val subFieldHint: Int?,
                                   val editText: () -> String,
                                   val editTextLiveData: LiveData<String>?,
                                   val inputType: Int,
                                   val validationErrorText: Int?,
                                   val validationProblem: LiveData<Boolean>?,
                                   val onTextChanged: ((text:String) -> Unit)?,
                                   val onLeftField: (() -> Unit)?,
                                   val forcePrimaryColor: Boolean, val title: Int?) : InsuranceSubField(weight)
