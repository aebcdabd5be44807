/*
 * Calls the pairing fragment makes on its view: show the paired vehicle, the finished pairing with
 * its chip id, name and image, or a failure with its RequestError and message.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.graphics.Bitmap;

import com.valberex.architecture.component.network.network.RequestError;

/**
 * What the pairing fragment shows on its view.
 */
public interface VehiclePairingViewPresenter {

    void showPairedVehicleView();

    void showPairingComplete(String chipId, String name, Bitmap image);

    void notifyPairingFailed(RequestError requestError, String error);
}
