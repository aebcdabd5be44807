/*
 * Passes the scanner front end's start, stop and listener calls straight to one BTScannerAccess.
 * That field stays null until inject has run with a component, so every other method needs inject
 * called first.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.CMBTDiscoveryListener;
import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccess;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;

import javax.inject.Inject;

/**
 * Scanning for modules, for the scanner front end.
 */
public class ScanInteractor implements Injectable<AppComponent> {

    @Inject
    BTScannerAccess btScannerAccess;

    @Override
    public void inject(AppComponent component) {
        // The component fills btScannerAccess with its one cached scanner access, the same object
        // it gives the service.
        component.inject(this);
    }

    public void startLeScan() {
        btScannerAccess.startLeScan();
    }

    public void stopLeScan() {
        btScannerAccess.stopLeScan();
    }

    public void addDiscoveryListener(CMBTDiscoveryListener listener) {
        btScannerAccess.addDiscoveryListener(listener);
    }

    public void removeDiscoveryListener() {
        btScannerAccess.removeDiscoveryListener();
    }
}
