package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import com.valberex.bluetooth.library.CMBTModule;

/**
 * Host callback of the nearby vehicle list.
 */
public interface BluetoothDeviceListFragmentListener {

    void onNearbyBluetoothDeviceSelected(CMBTModule device);
}
