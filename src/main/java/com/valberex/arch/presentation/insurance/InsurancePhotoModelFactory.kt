/*
 * Builds an InsurancePhotoModel from the Context for any requested class, so it must only be asked
 * for InsurancePhotoModel.
 */
package com.valberex.arch.presentation.insurance

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InsurancePhotoModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = InsurancePhotoModel(context) as T
}
