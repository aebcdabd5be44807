/*
 * Bridges the Bluetooth library to Rx streams for connecting to devices and reading their air
 * pressure values. getService lazily creates one CMBTService per Device and caches it in
 * connectServices, so connecting, reading values and disconnecting the same device all share one
 * service. connectDevice turns service status callbacks into DeviceConnectStatus values, and
 * getDeviceValue turns pressure callbacks into DeviceValue objects with the pressure given in both
 * bar and psi. disconnectDevice disconnects the service and drops it from the cache, so the next
 * getService call builds a new one, while disconnectAllDevices disconnects every service but keeps
 * the cached entries.
 */
package com.valberex.arch.access

import android.content.Context
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import com.valberex.arch.repository.BaseAccess
import com.valberex.architecture.Utils
import com.valberex.bluetooth.library.CMBTError
import com.valberex.bluetooth.library.CMBTFactory
import com.valberex.bluetooth.library.CMBTListenerWithError
import com.valberex.bluetooth.library.CMBTService
import com.valberex.bluetooth.library.internal.presentation.AirPressureSensorData
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp
import io.reactivex.Observable

class ConnectAccess : BaseAccess() {

    private val connectServices = HashMap<Device, CMBTService>()

    fun connectDevice(context: Context, device: Device): Observable<DeviceConnectStatus> {
        // The service is looked up when connectDevice is called, but connect() is issued again for
        // every subscription.
        val service = getService(context, device)
        return Observable.create<DeviceConnectStatus> { observer ->
            service.connect(object : CMBTListenerWithError<CMBTService.CMBTServiceStatus> {
                // Errors are emitted as NOT_CONNECTED values instead of onError, so this stream
                // never terminates on a failure.
                override fun onError(error: CMBTError) {
                    Utils.loge("Device connect error : $error")
                    error.printStackTrace()
                    observer.onNext(DeviceConnectStatus.NOT_CONNECTED)
                }

                override fun onNext(status: CMBTService.CMBTServiceStatus) {
                    when (status) {
                        CMBTService.CMBTServiceStatus.CONNECTING -> observer.onNext(DeviceConnectStatus.CONNECTING)
                        CMBTService.CMBTServiceStatus.CONNECTED -> observer.onNext(DeviceConnectStatus.CONNECTED)
                        CMBTService.CMBTServiceStatus.DISCONNECTED -> observer.onNext(DeviceConnectStatus.NOT_CONNECTED)
                        else -> {}
                    }
                }
            })
        }
    }

    internal fun getService(context: Context, device: Device): CMBTService {
        // The cache is keyed by the Device object, so an equal Device reuses the existing service
        // instead of creating a new one.
        if (!connectServices.containsKey(device)) {
            val module = CMBTModuleImp(device.name, device.serial, device.address)
            val value = CMBTFactory.getService(context, module)
            connectServices[device] = value
        }
        return connectServices[device]!!
    }

    fun getDeviceValue(context: Context, device: Device): Observable<DeviceValue> {
        return Observable.create { observer ->
            val service = getService(context, device)
            service.notifyAirSpyValue(object : CMBTListenerWithError<AirPressureSensorData> {
                override fun onError(error: CMBTError) {
                    observer.onError(error)
                }

                override fun onNext(value: AirPressureSensorData) {
                    observer.onNext(
                        DeviceValue(
                            device.serial, kpaToBar(value.airPressure),
                            kpaToPsi(value.airPressure), value.temperature, value.battery, DeviceConnectStatus.UNSET
                        )
                    )
                }
            })
        }
    }

    fun disconnectDevice(device: Device) {
        // Logs every cached device and service before disconnecting.
        connectServices.forEach {
            Utils.logd("connectServices [${it.key}] = ${it.value}")
        }
        connectServices[device]?.disconnect()
        connectServices.remove(device)
    }

    fun disconnectAllDevices() {
        // Entries stay in the map, so a later getService for the same device returns this already
        // disconnected service.
        connectServices.forEach {
            it.value.disconnect()
        }
    }

    /**
     * One psi is about 6.895 kPa, so 200 kPa gives about 29.0 psi; kpaToBar divides by 100 kPa per
     * bar, so 200 kPa gives 2.0 bar.
     */
    internal fun kpaToPsi(airPressure: Float) = (airPressure / 6.895f)
    internal fun kpaToBar(airPressure: Float) = (airPressure / 100).toFloat()

}
