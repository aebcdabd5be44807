package com.valberex.bluetooth.library;

/**
 * Scans for Valberex modules and reports them to one discovery listener.
 */
public interface CMBTScanner {
    void scanModules();

    void stopScanningModules();

    void addDiscoveryListener(CMBTDiscoveryListener listener);

    void removeDiscoveryListener();
}
