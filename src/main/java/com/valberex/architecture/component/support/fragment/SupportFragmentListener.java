/*
 * Host callback of the support screen when the user asks to pair a vehicle.
 */
package com.valberex.architecture.component.support.fragment;

public interface SupportFragmentListener {
    void onPairVehicleClicked();
}
