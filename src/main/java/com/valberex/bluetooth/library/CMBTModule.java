package com.valberex.bluetooth.library;

/**
 * A Valberex module (the bike's Bluetooth unit) found by a scan or known by its serial.
 */
public interface CMBTModule {
    String getName();

    String getSerial();

    String getAddress();

    void setAddress(String address);
}
