/*
 * Keeps the saved devices and a serial-keyed map of device values in memory as BehaviorSubjects,
 * so new subscribers get the current state at once. Each change mutates the subject's current
 * collection in place, re-emits that same instance, then writes through to StoredDeviceAccess.
 * setUp must run first so storage has a context before the initial list loads.
 */
package com.valberex.arch.repository

import android.content.Context

import com.valberex.arch.access.StoredDeviceAccess
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class DeviceRepository : BaseRepository() {

    val devices: BehaviorSubject<ArrayList<Device>> = BehaviorSubject.createDefault(ArrayList())
    private var storedDeviceAccess = StoredDeviceAccess()
    private val deviceValues: BehaviorSubject<HashMap<String, DeviceValue>> = BehaviorSubject.createDefault(hashMapOf())

    fun storeDevice(device: Device) {
        // Both subjects start with a default, so !! holds here; subscribers receive the very list
        // being mutated.
        val temp = devices.value!!
        temp.add(device)

        devices.onNext(temp)
        storedDeviceAccess.store(temp)
    }

    fun getStoredDevices(): Observable<List<Device>>{
        return devices.map{it
        }
    }

    fun removeDevice(device: Device) {
        val temp = devices.value!!
        temp.remove(device)

        devices.onNext(temp)
        // The device's value is dropped by serial both from storage and from the in-memory map.
        storedDeviceAccess.deleteDeviceValue(device.serial)
        deviceValues.value!!.remove(device.serial)
        deviceValues.onNext(deviceValues.value!!)
        storedDeviceAccess.store(temp)
    }

    fun setUp(context: Context): Observable<ArrayList<Device>> {
        storedDeviceAccess.setUp(context)

        return getInitialValues()
    }

    private fun getInitialValues(): Observable<ArrayList<Device>> {
        // doOnNext publishes each loaded list into devices before any downstream observer, which
        // then runs on the io scheduler.
        return storedDeviceAccess.getAllDevices()
                .doOnNext { a -> devices.onNext(a) }
                .observeOn(Schedulers.io())
    }

    fun storeCacheValues() {
        storedDeviceAccess.storeCacheValues(
                deviceValues.value!!
        )
    }

    private fun getCachedValues(): Observable<List<DeviceValue>> {
        return storedDeviceAccess.getCachedValues()
    }

    fun getDeviceValues(): Observable<HashMap<String, DeviceValue>> {
        // Nothing in memory yet: fill from the stored cache
        if (deviceValues.value!!.isEmpty()) {
            // Subjects are returned at once; if the cache loads asynchronously, the values arrive
            // as later emissions.
            disposables.add(getCachedValues().subscribe { this.addAllValues(it) })
        }

        return deviceValues
    }

    private fun addAllValues(values: List<DeviceValue>?) {
        values?.forEach { addValue(it) }
    }

    fun addValue(it: DeviceValue) {
        deviceValues.value!![it.deviceSerial] = it

        deviceValues.onNext(deviceValues.value!!)
    }
}
