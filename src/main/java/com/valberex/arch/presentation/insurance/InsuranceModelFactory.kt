/*
 * Builds an InsuranceModel from the Context for any requested class, so it must only be asked for
 * InsuranceModel.
 */
package com.valberex.arch.presentation.insurance

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InsuranceModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = InsuranceModel(context) as T
}
