/*
 * Each call passes straight through to one ConnectAccess, and the repository adds no state of its
 * own. dispose first disposes that access object and then clears the repository's own
 * subscriptions.
 */
package com.valberex.arch.repository

import android.content.Context
import com.valberex.arch.access.ConnectAccess
import com.valberex.arch.access.DeviceConnectStatus
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import io.reactivex.Observable

/**
 * Connections to the remembered devices and their readings.
 */
class ConnectRepository : BaseRepository() {
    /**
     * Built with the repository, so two repositories hold separate access objects.
     */
    private val connectAccess = ConnectAccess()

    fun connectDevice(context: Context, device: Device): Observable<DeviceConnectStatus> = connectAccess.connectDevice(context, device)

    fun getDeviceValue(context: Context, device: Device): Observable<DeviceValue> = connectAccess.getDeviceValue(context, device)

    fun disconnectDevice(device: Device) = connectAccess.disconnectDevice(device)

    fun disconnectAllDevices() = connectAccess.disconnectAllDevices()

    override fun dispose() {
        connectAccess.dispose()
        super.dispose()
    }
}
