package com.valberex.bluetooth.library;

/**
 * Scan callback of CMBTScanner.
 */
public interface CMBTDiscoveryListener {
    void onModuleDiscovered(CMBTModule module);

    /**
     * Called when a scan starts: the modules found before are forgotten.
     */
    void onModulesCleared();

    void onError(CMBTError error);
}
