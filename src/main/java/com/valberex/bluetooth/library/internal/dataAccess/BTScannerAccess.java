package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.bluetooth.library.CMBTDiscoveryListener;

/**
 * LE scan for Valberex modules, reported to one discovery listener.
 */
public interface BTScannerAccess {
    void startLeScan();

    void stopLeScan();

    void addDiscoveryListener(CMBTDiscoveryListener listener);

    void removeDiscoveryListener();
}
