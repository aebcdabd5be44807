/*
 * Single callback raised when the user asks to pair a vehicle from the insurance screen.
 */
package com.valberex.architecture.component.insurance.fragment;

public interface InsuranceFragmentListener {
    void onPairVehicleClicked();
}
