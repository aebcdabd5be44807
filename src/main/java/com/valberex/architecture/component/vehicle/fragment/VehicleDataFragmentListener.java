package com.valberex.architecture.component.vehicle.fragment;

/**
 * Host callbacks of the dashboard.
 */
public interface VehicleDataFragmentListener {

    void onPairVehicleClicked();
}
