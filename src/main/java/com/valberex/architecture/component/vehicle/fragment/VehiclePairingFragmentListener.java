/*
 * Calls from the pairing step to its host; completePair returns an RxJava Completable that the
 * caller subscribes to in order to learn whether pairing succeeded.
 */
package com.valberex.architecture.component.vehicle.fragment;

import io.reactivex.Completable;

/**
 * Host callbacks of the pairing step.
 */
public interface VehiclePairingFragmentListener {

    void onContinueVehiclePairingClicked(String chipId);

    Completable completePair(String chipId);

    void onVehiclePairingFailed();
}
