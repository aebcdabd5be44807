/*
 * Builds a DeviceModel from the Context for any requested class, so it must only be asked for
 * DeviceModel.
 */
package com.valberex.arch.presentation.devices

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DeviceModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DeviceModel(context) as T
}
