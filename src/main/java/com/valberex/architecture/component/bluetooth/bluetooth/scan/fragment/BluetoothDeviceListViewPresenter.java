/*
 * Commands the nearby vehicle list screen accepts: the devices to list, show and hide calls for
 * each state (loading, Bluetooth off, location off, nothing found, the list), and two one-off
 * notices.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import com.valberex.bluetooth.library.CMBTModule;

import java.util.List;

/**
 * What the nearby vehicle list fragment shows on its view.
 */
public interface BluetoothDeviceListViewPresenter {

    void setData(List<CMBTModule> devices);

    void showLoading();

    void hideLoading();

    void showEnableBluetoothButton();

    void hideEnableBluetoothButton();

    void showNoVehiclesFound();

    void hideNoVehiclesFound();

    void showEnableLocationServiceButton();

    void hideEnableLocationServiceButton();

    void showBluetoothDevicesList();

    void hideBluetoothDevicesList();

    void notifyBluetoothNotAvailable();

    void notifyNoInternetConnection();
}
