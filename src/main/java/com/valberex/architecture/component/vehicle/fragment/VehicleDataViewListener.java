/*
 * Events the dashboard view raises: the lights, assist-level and lock buttons, pairing and
 * Bluetooth prompts, connection retry, and a metric chosen for a data layout.
 */
package com.valberex.architecture.component.vehicle.fragment;

import com.valberex.architecture.component.shared.Metric;

/**
 * User actions on the dashboard view.
 */
public interface VehicleDataViewListener {

    void onLightsClicked();

    void onAssistLevelClicked();

    void onLockButtonClicked();

    void onPairVehicleClicked();

    void onEnableBluetoothClicked();

    void onRetryConnectionClicked();

    void setLayoutMetric(int selectedDataLayout, Metric clickedMetric);
}
