/*
 * Owns a VehiclePairingFragment controller with no view and shows it through VehiclePairingView.
 * onCreate reuses a controller restored under VEHICLE_PAIRING_FRAGMENT_TAG. It builds one from
 * chipId, bluetoothName and address only when none is found.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment_;
import com.valberex.architecture.view.vehiclepairing.VehiclePairingView_;

/**
 * Holds the pairing step for the chosen vehicle: the controller fragment gets the vehicle's chip id,
 * name and address, and its presenter is this fragment's VehiclePairingView.
 */
public class VehiclePairingViewFragment extends BaseViewFragment {

    private static final String VEHICLE_PAIRING_FRAGMENT_TAG = "com.valberex.architecture.fragment.VehiclePairingViewFragment.VEHICLE_PAIRING_FRAGMENT_TAG";

    /**
     * These three fields are filled from the arguments by VehiclePairingViewFragment_ before
     * onCreate uses them.
     */
    String chipId;

    String bluetoothName;

    String address;

    private VehiclePairingFragment vehiclePairingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehiclePairingFragment = (VehiclePairingFragment) getChildFragmentManager().findFragmentByTag(VEHICLE_PAIRING_FRAGMENT_TAG);
        // The controller is null only on first creation. A restored controller keeps the values it
        // was built with, whatever the fields now hold.
        if (vehiclePairingFragment == null) {
            vehiclePairingFragment = VehiclePairingFragment_.builder().chipId(chipId).bluetoothName(bluetoothName).address(address).build();
            getChildFragmentManager().beginTransaction().add(vehiclePairingFragment, VEHICLE_PAIRING_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(Context context) {
        return VehiclePairingView_.build(context, vehiclePairingFragment);
    }
}
