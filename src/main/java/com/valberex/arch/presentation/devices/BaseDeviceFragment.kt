/*
 * Common parent of the device screens, fixing their model type to DeviceModel.
 */
package com.valberex.arch.presentation.devices

import com.valberex.arch.presentation.BaseFragment

open class BaseDeviceFragment: BaseFragment<DeviceModel>() {
}
