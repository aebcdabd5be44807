/*
 * Captures one device's latest readings, keyed by serial, where each measurement may be null but a
 * connection status is always present.
 */
package com.valberex.arch.data

import com.valberex.arch.access.DeviceConnectStatus

data class DeviceValue(val deviceSerial: String,
                       val airPressureBar: Float?,
                       val airPressurePsi: Float?,
                       val temperature: Float?,
                       val battery: Float?,
                       val connectStatus: DeviceConnectStatus)
