/*
 * Form header item with an integer title id, spannable description and optional icon id.
 */
package com.valberex.arch.presentation.insurance.form

import android.text.SpannableStringBuilder

class InsuranceItemHeader (val titleId: Int, val description: SpannableStringBuilder, val iconId: Int?) : InsuranceFormItem(
        InsuranceItemType.HEADER)
