package com.valberex.arch.repository

import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import io.reactivex.Observable

/**
 * Room access to the remembered devices and their last readings.
 */
interface DeviceDao {
    fun insertDevice(device: Device)
    fun deleteAllDevices()
    fun fetchAllDevices(): Observable<List<Device>>
    fun fetchAllDevicesValues(): Observable<List<DeviceValue>>
    fun deleteDevicesValue(serial: String)
    fun insertDeviceValue(value: DeviceValue)
}
