/*
 * Coordinates device scanning, connection and value collection by delegating to three
 * repositories. setUp loads the stored devices and connects to each one. Every status change is
 * written into one shared map held by a BehaviorSubject, and a CONNECTED status starts reading
 * values into the device repository. getDeviceValues joins stored devices, statuses and values
 * into one map per emission, and getScanItemsFilters removes scanned devices that are already
 * stored. dispose saves cached values and disconnects devices before disposing the repositories
 * and finally the base class.
 */
package com.valberex.arch.interactor

import android.content.Context
import com.valberex.arch.access.DeviceConnectStatus
import com.valberex.arch.access.ScanState
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import com.valberex.arch.repository.ConnectRepository
import com.valberex.arch.repository.DeviceRepository
import com.valberex.arch.repository.ScannerRepository
import com.valberex.architecture.Utils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.HashMap

class DeviceInteractor(val context: Context) : BaseInteractor() {

    private val connectRepository: ConnectRepository =
        com.valberex.arch.repository.ConnectRepository()
    private val deviceInfoRepository: DeviceRepository =
        com.valberex.arch.repository.DeviceRepository()
    private val scannerRepository: ScannerRepository =
        com.valberex.arch.repository.ScannerRepository(context)

    /**
     * Starts with an empty map so that value is never null, which every !! below depends on. The
     * same map instance is mutated in place and re-emitted, so subscribers get the live map, not a
     * snapshot.
     */
    private val connectStatus: BehaviorSubject<HashMap<Device, DeviceConnectStatus>> =
        BehaviorSubject.createDefault(
            HashMap()
        )

    fun startScan() = scannerRepository.startScan()

    /**
     * Each call builds a new observer that only logs, so connection errors surface in the log and
     * nowhere else.
     */
    private fun connectSubscriber(): Observer<DeviceConnectStatus> {
        return object : Observer<DeviceConnectStatus> {
            override fun onSubscribe(d: Disposable) {
                Utils.logd("Device Connect : onSubscribe")
            }

            override fun onNext(t: DeviceConnectStatus) {
                Utils.logd("Device Connect : $t")
            }

            override fun onError(t: Throwable) {
                Utils.loge("Device Connect : $t")
            }

            override fun onComplete() {
                Utils.logd("Device Connect : onComplete")
            }
        }
    }

    private fun getDeviceValue(
        context: Context,
        device: Device
    ) {
        // Kept in disposables so the base dispose can end the value stream, and each emitted value
        // is passed to the device repository.
        disposables.add(
            connectRepository.getDeviceValue(context, device)
                .subscribe { deviceInfoRepository.addValue(it) }
        )

    }

    private fun connectDevice(
        context: Context,
        device: Device
    ): Observable<DeviceConnectStatus> {
        return connectRepository.connectDevice(context, device)
            .doOnSubscribe {
                // Marks CONNECTING only for devices with no entry yet, so a reconnect keeps the
                // last known status until the repository emits a new one.
                if (!connectStatus.value!!.containsKey(device)) {
                    connectStatus.value!![device] = DeviceConnectStatus.CONNECTING
                    connectStatus.onNext(connectStatus.value!!)
                }
            }
            .doOnNext {
                // The status is recorded before the reaction below runs, so the status map is
                // already current when value reading starts or the device is disconnected.
                updateDeviceStatus(device, it)
            }
            .doOnNext {
                when (it) {
                    DeviceConnectStatus.CONNECTED -> {
                        getDeviceValue(
                            context,
                            device
                        )
                    }
                    // On NOT_CONNECTED, cached values are stored before the device is
                    // disconnected.
                    DeviceConnectStatus.NOT_CONNECTED -> {
                        deviceInfoRepository.storeCacheValues()
                        disposeService(device)
                    }
                    else -> {}
                }
            }
    }

    private fun updateDeviceStatus(
        device: Device,
        it: DeviceConnectStatus
    ) {
        connectStatus.value!![device] = it
        connectStatus.onNext(connectStatus.value!!)
    }

    private fun disposeServices() {
        connectRepository.disconnectAllDevices()
    }
    private fun disposeService(device : Device) {
        connectRepository.disconnectDevice(device)
    }

    fun rememberDevice(device: Device) = deviceInfoRepository.storeDevice(device)

    fun getDeviceValues(): Observable<HashMap<Device, DeviceValue>> {
        // combineLatest waits until all three sources have emitted once, then re-merges on any
        // later emission from any of them.
        return Observable.combineLatest(
            deviceInfoRepository.devices,
            connectStatus,
            deviceInfoRepository.getDeviceValues(),
            { devices, connectStatuses, deviceValues ->
                mergeDeviceData(devices, connectStatuses, deviceValues)
            })
    }

    private fun mergeDeviceData(
        devices: ArrayList<Device>,
        connectStatuses: HashMap<Device, DeviceConnectStatus>,
        deviceValues: HashMap<String, DeviceValue>
    ): HashMap<Device, DeviceValue> {

        // For example, with devices A (serial "1") and B (serial "2"), values only for "1", and
        // only B marked CONNECTED, A gets its readings with UNSET, and B gets null readings with
        // CONNECTED.
        val hashMap  = HashMap<Device, DeviceValue>()
        devices.forEach { device ->
            val value = deviceValues[device.serial]
            val deviceValue = DeviceValue(
                device.serial,
                value?.airPressureBar,
                value?.airPressurePsi,
                value?.temperature,
                value?.battery,
                getConnectStatus(connectStatuses, device)
            )
            hashMap[device] = deviceValue
        }

        return hashMap
    }

    /**
     * Devices missing from the map, such as ones not yet subscribed, report UNSET instead of null.
     */
    private fun getConnectStatus(connectStatuses: HashMap<Device, DeviceConnectStatus>, key: Device): DeviceConnectStatus {

        return if(connectStatuses.containsKey(key)) {
            connectStatuses[key]!!
        }else {
            DeviceConnectStatus.UNSET
        }
    }

    fun deleteDevice(device: Device) {
        deviceInfoRepository.removeDevice(device)
        connectRepository.disconnectDevice(device)
        // Removing the entry and re-emitting makes getDeviceValues recompute without this device's
        // status.
        connectStatus.value!!.remove(device)
        connectStatus.onNext(connectStatus.value!!)
    }

    /**
     * Returns the subscription from subscribe, which is not added to disposables.
     */
    fun reconnect(
        context: Context,
        device: Device
    ) = connectDevice(context, device).subscribe(connectSubscriber())

    /**
     * flatMap subscribes to every stored device's connection at the same time, so their statuses
     * can arrive interleaved.
     */
    fun setUp() {
        deviceInfoRepository.setUp(context)
            .flatMapIterable { pairs: ArrayList<Device> -> pairs }
            .flatMap { device: Device ->
                connectDevice(
                    context,
                    device
                )
            }
            .subscribe(connectSubscriber())
    }

    /**
     * Values are stored and devices disconnected before the repositories are disposed, and
     * super.dispose runs last.
     */
    override fun dispose() {
        deviceInfoRepository.storeCacheValues()
        disposeServices()

        deviceInfoRepository.dispose()
        connectRepository.dispose()
        scannerRepository.dispose()

        super.dispose()
    }

    fun getScanItemsFilters(): Observable<Pair<ScanState, ArrayList<Device>>> {
            // With stored [A] and scanned [A, B], this emits the current scan state with [B], and
            // it updates whenever either source emits.
            return Observable.combineLatest(scannerRepository.scanItems,
                deviceInfoRepository.getStoredDevices(),
                { (scanState, devices), storedDevices ->
                    // Keep only scanned devices that are not already stored
                    val filtered = ArrayList<Device>()
                    devices.forEach {
                        if(!storedDevices.contains(it)) {
                            filtered.add(it)
                        }
                    }
                    Pair(scanState, filtered)
                })
    }

    fun getRememberedDevices() = deviceInfoRepository.getStoredDevices()
}
