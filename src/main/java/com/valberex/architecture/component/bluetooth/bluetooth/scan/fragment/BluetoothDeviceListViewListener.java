package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import com.valberex.bluetooth.library.CMBTModule;

/**
 * User actions on the nearby vehicle list.
 */
public interface BluetoothDeviceListViewListener {

    void onDeviceSelected(CMBTModule device);

    void onRefreshRequested();

    void enableBluetooth();

    void enableLocation();
}
