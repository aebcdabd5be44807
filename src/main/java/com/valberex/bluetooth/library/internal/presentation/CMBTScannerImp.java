/*
 * Exposes module scanning and discovery listeners to callers and forwards them to ScanInteractor,
 * after first checking that the app holds a location permission. A missing permission or Bluetooth
 * being off is reported to the listener or to the logger rather than thrown.
 */
package com.valberex.bluetooth.library.internal.presentation;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.valberex.bluetooth.library.CMBTDiscoveryListener;
import com.valberex.bluetooth.library.CMBTScanner;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.interactor.ScanInteractor;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;

import javax.inject.Inject;

public class CMBTScannerImp implements CMBTScanner, Injectable<AppComponent> {
    
    private final Context context;

    public CMBTScannerImp(Context context) {
        this.context = context;
    }

    @Inject
    ScanInteractor scanInteractor;
    @Inject
    CMBTLogger logger;

    @Override
    public void scanModules() {

        // Without a location permission the scan is not started; the problem is only logged, and
        // the caller gets no error.
        if (!haveLocationPermission()) {
            logger.errorExternal("Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to scan modules");
            return;
        }

        scanInteractor.startLeScan();
    }

    @Override
    public void stopScanningModules() {
        scanInteractor.stopLeScan();
    }

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    private boolean haveLocationPermission() {
        // Either permission is enough; the fine one is asked for only when the coarse one is
        // missing.
        return checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                || checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void addDiscoveryListener(CMBTDiscoveryListener listener) {
        // Reports at most one problem, the permission check first, and registers the listener in
        // every case, even right after sending it an error.
        if (!haveLocationPermission()) listener.onError(new CMBTService.CMBTErrorNoLocationPermission());
        else if (!Util.bluetoothEnabled()) listener.onError(new CMBTService.CMBTErrorBluetoothOff());

        scanInteractor.addDiscoveryListener(listener);
    }

    @Override
    public void removeDiscoveryListener() {
        scanInteractor.removeDiscoveryListener();
    }
}
