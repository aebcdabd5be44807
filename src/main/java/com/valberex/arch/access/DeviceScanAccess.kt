/*
 * Exposes Bluetooth module discovery as a stream that pairs a scan state with the devices found so
 * far. A BehaviorSubject holds the current pair, so each new subscriber gets the latest value at
 * once, and subscribing also registers this object as the scanner's discovery listener. A scan
 * start switches to SCANNING, empties the list and starts scanning; a timer later returns the
 * state to IDLE.
 */
package com.valberex.arch.access

import android.content.Context

import com.valberex.arch.data.Device
import com.valberex.arch.repository.BaseAccess
import com.valberex.architecture.Utils
import com.valberex.bluetooth.library.CMBTDiscoveryListener
import com.valberex.bluetooth.library.CMBTError
import com.valberex.bluetooth.library.CMBTFactory
import com.valberex.bluetooth.library.CMBTModule
import com.valberex.bluetooth.library.CMBTScanner

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.Pair

class DeviceScanAccess(val context: Context) : BaseAccess(), CMBTDiscoveryListener {

    /**
     * Starts as IDLE with an empty list, and later emissions keep reusing that one list, changed
     * in place.
     */
    var devices = BehaviorSubject.createDefault<Pair<ScanState, ArrayList<Device>>>(Pair(ScanState.IDLE, arrayListOf()))

    val scanItems: Observable<Pair<ScanState, ArrayList<Device>>>
        get() = devices.doOnSubscribe { setUpListener() }

    private var scanner: CMBTScanner? = null

    private var scanTimer: Disposable? = null

    /**
     * Runs on each subscription, first clearing the scanner's listener and then registering this
     * object.
     */
    private fun setUpListener() {
        getScanner(context).removeDiscoveryListener()
        getScanner(context).addDiscoveryListener(this)
    }

    /**
     * Creates the scanner on first use and reuses it afterwards.
     */
    private fun getScanner(context: Context): CMBTScanner {
        if (scanner == null) {
            scanner = CMBTFactory.getScanner(context)
        }
        return scanner!!
    }

    private fun CMBTModule.toDevice() = Device(name, null, serial, address)

    fun starScan(context: Context) {
        setState(ScanState.SCANNING)
        clearDevices()
        getScanner(context).scanModules()

        //stop scan after 10s
        scanTimer?.dispose()
        disposables.add(Observable.timer(10, TimeUnit.SECONDS).doOnNext {
            getScanner(context).stopScanningModules()
        }
                .delay(3,TimeUnit.SECONDS)
                .subscribe{
                    setState(ScanState.IDLE)
                }.also { scanTimer = it })
    }

    private fun setState(state: ScanState) {
        // Keeps the current device list, so a state change never drops devices already found.
        devices.value!!.let {
            devices.onNext(Pair(state, it.second))
        }
    }

    override fun onModuleDiscovered(module: CMBTModule?) {
        module?.let {
            //filter name null module
            if (module.name != null)
                addDevice(it.toDevice())
        }
    }

    private fun addDevice(device: Device) {
        devices.value!!.let {
            // The same pair object is emitted again, so subscribers get an identical reference
            // with new contents.
            it.second.add(device)
            this.devices.onNext(it)
        }
    }

    private fun clearDevices() {
        devices.value!!.let {
            it.second.clear()
            this.devices.onNext(it)
        }
    }

    override fun onModulesCleared() {
        clearDevices()
    }

    /**
     * Errors are only logged, and the scan state stays as it was.
     */
    override fun onError(error: CMBTError?) {
        Utils.loge("DeviceScanAccess : $error")
    }
}
