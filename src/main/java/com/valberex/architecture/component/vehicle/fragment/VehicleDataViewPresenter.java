/*
 * Calls the dashboard fragment makes on its view: clock, trip and navigation figures; the lock,
 * light and assist-level controls; pairing, Bluetooth and connection status; and charge and live
 * metric values. Most values arrive already formatted as strings with a separate unit string;
 * stateOfCharge and the lock value are passed as numbers.
 */
package com.valberex.architecture.component.vehicle.fragment;

import com.valberex.architecture.component.shared.Metric;

import java.util.List;

/**
 * What the dashboard fragment shows on its view.
 */
public interface VehicleDataViewPresenter {

    void updateClock(String time);

    void showLockState();

    void hideLockState();

    void showAvailableMetrics(List<Metric> metrics);

    void setAssistLevelButtonEnabled();

    void setAssistLevelButtonDisabled();

    void hideAssistLevelButton();

    void setSpeedModeActive();

    void setSpeedModeInactive();

    void setLightButtonEnabled();

    void setLightButtonDisabled();

    void hideLightButton();

    void showVehiclePaired();

    void showVehicleNotPaired();

    void showBluetoothRadioOn();

    void showBluetoothRadioOff();

    void showDeviceConnected();

    void showDeviceConnecting();

    void showDeviceConnectionFailed();

    void showCloudSoc(String value, String unit);

    void hideCloudSoc();

    void showStateOfCharge(double stateOfCharge);

    void setLockState(long value);

    /**
     * Light and assist-level visuals are given as resource names in strings, not as integer
     * resource ids.
     */
    void setLightState(String nameRes, String imageRes);

    void setAssistLevelState(String nameRes, String imageRes);

    void updateNavigationEta(String eta);

    void updateNavigationDistanceToEmpty(String distance, String unit);

    void updateTripDistance(String distance, String unit);

    void updateTripDuration(String duration);

    void showMetricValue(Metric metric, String value, String unit);

    void notifyInternetNotAvailable();
}
