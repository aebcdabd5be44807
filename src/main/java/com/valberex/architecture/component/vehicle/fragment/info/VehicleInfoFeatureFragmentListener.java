package com.valberex.architecture.component.vehicle.fragment.info;

/**
 * Host callbacks of the vehicle info screen.
 */
public interface VehicleInfoFeatureFragmentListener {

    void onVehicleUnpaired();

    void onFirmwareUpdateRequested();
}
