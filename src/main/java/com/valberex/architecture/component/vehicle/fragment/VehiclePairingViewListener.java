package com.valberex.architecture.component.vehicle.fragment;

/**
 * User actions on the pairing view.
 */
public interface VehiclePairingViewListener {

    void onPairCompleteSeen();
}
