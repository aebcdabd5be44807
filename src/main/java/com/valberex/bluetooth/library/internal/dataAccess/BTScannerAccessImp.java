/*
 * Runs a Bluetooth LE scan through the system adapter and turns each advertisement that Util
 * accepts into a module keyed by its lowercased chip id serial. A new module goes into the module
 * cache and the per-scan list, and is reported to the discovery listener. Each scan start empties
 * that list and tells the listener. startLeScan and stopLeScan share the started flag: a start
 * while already started stops the scan and restarts it five seconds later, and a stop cancels such
 * restarts but clears the flag only three seconds later.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.text.TextUtils;
import android.util.Log;

import com.valberex.bluetooth.library.CMBTDiscoveryListener;
import com.valberex.bluetooth.library.internal.presentation.ModuleCache;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;
import com.valberex.bluetooth.library.internal.types.ScanRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BTScannerAccessImp implements BluetoothAdapter.LeScanCallback,BTScannerAccess {

    /**
     * Modules reported during the current scan; because it is emptied on each scan start, a
     * restarted scan reports the same modules again.
     */
    private final ArrayList<CMBTModuleImp> foundModules = new ArrayList<>();
    private final BluetoothManager bluetoothManager;
    private final ModuleCache moduleCache;
    private CMBTDiscoveryListener listener;
    /**
     * Holds the scheduled restarts from startLeScan so that stopLeScan can cancel them before they
     * fire.
     */
    private final CompositeDisposable pendingRestarts = new CompositeDisposable();
    /**
     * Set by the start paths and cleared only by the delayed timer in stopLeScan.
     */
    boolean started = false;

    /*
    Blue tooth scanner. Only scans for Como modules
 */

    public BTScannerAccessImp(BluetoothManager bluetoothManager,
                              ModuleCache moduleCache) {
        this.bluetoothManager = bluetoothManager;
        this.moduleCache = moduleCache;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecord scanBytes = ScanRecord.parseFromBytes(scanRecord);

        if (Util.isSupportedDevice(scanBytes)) {
            byte[] manufacturerSpecificData = Util.getValberexManufacturerSpecificDataFromScanRecord(scanBytes);
            String serial = Util.getChipIdFromBytes(manufacturerSpecificData).toLowerCase();
            // An advertisement from which no chip id could be read is ignored.
            if(TextUtils.isEmpty(serial)){
                return;
            }
            CMBTModuleImp module = new CMBTModuleImp(device.getName(), serial, device.getAddress());

            // This check uses the module's own equality, while addModuleToFoundModules repeats the
            // test by serial alone, so a module seen again with another name or address is still
            // not reported twice.
            if (!foundModules.contains(module)) {
                addModuleToFoundModules(module);
            }
        }
    }

    public synchronized void startLeScan() {
        if(!started) {
            startScan();
            started = true;
        }else{
            Log.d("CMBT", "startLeScan failed already running. will retry in a moment");
            stopScan();
            // The restart runs on the main thread after five seconds and is kept in
            // pendingRestarts, so a stopLeScan before then cancels it.
            pendingRestarts.add(Observable.timer(5,TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    startScan();
                    started = true;
                }
            }));
        }
    }

    public synchronized void stopLeScan() {
        pendingRestarts.clear();
        stopScan();

        // Observable.timer emits on RxJava's computation scheduler, so started stays true for
        // three seconds after a stop. A startLeScan in that window takes the delayed-restart path.
        Observable.timer(3,TimeUnit.SECONDS)
                .doOnNext(new Consumer<Long>() {
        @Override
        public void accept(Long aLong) throws Exception {
            started = false;
        }
    }).subscribe();
    }

    public void removeDiscoveryListener(){
        listener = null;
    }

    public void addDiscoveryListener(CMBTDiscoveryListener listener) {
        this.listener = listener;
    }

    private synchronized void startScan(){
        // Clearing first tells the listener to drop its list before any new discovery arrives.
        clearFoundModules();
        bluetoothManager.getAdapter().startLeScan(this);
    }

    private synchronized void stopScan(){
        bluetoothManager.getAdapter().stopLeScan(this);
    }

    /**
     * Reports only the first module with a given serial in each scan; the cache receives it before
     * the listener is called.
     */
    private synchronized void addModuleToFoundModules(CMBTModuleImp module) {
        boolean contains = false;
        for (CMBTModuleImp b:foundModules){
            if(b.getSerial().equals(module.getSerial())){
                contains = true;
                break;
            }
        }
        if(!contains) {
            moduleCache.addModule(module);
            foundModules.add(module);
            if (listener != null) {
                listener.onModuleDiscovered(module);
            }
        }
    }

    private void clearFoundModules() {
        foundModules.clear();
        if(listener != null) {
            listener.onModulesCleared();
        }
    }
}
