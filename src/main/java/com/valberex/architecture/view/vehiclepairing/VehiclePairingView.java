/*
 * Shows the result of pairing for a presenter. The presenter calls showPairingComplete with the
 * vehicle's details, then showPairedVehicleView, or calls notifyPairingFailed for an error. The
 * continue click is forwarded to the listener given at construction. The view fields are bound by
 * a subclass after inflation, so presenter calls need a built view.
 */
package com.valberex.architecture.view.vehiclepairing;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingViewListener;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * The pairing step. vfPairing child 0 shows the pairing in progress, 1 the paired vehicle with its
 * name, chip id and image, 2 the paired vehicle with the continue button.
 */
public class VehiclePairingView extends BaseView implements VehiclePairingViewPresenter {

    ViewFlipper vfPairing;
    TextView tvVehicleName;
    TextView tvVehicleChipId;
    ImageView ivVehicleImage;

    /**
     * Fixed at construction and never null-checked, so a null listener fails only when continue is
     * tapped.
     */
    private final VehiclePairingViewListener listener;

    public VehiclePairingView(Context context, VehiclePairingViewListener listener) {
        super(context);
        this.listener = listener;
    }

    void bContinueClicked() {
        listener.onPairCompleteSeen();
    }

    @Override
    public void showPairingComplete(String chipId, String name, Bitmap image) {
        tvVehicleName.setText(name);
        tvVehicleChipId.setText(chipId);
        // A null image leaves the image view with whatever it showed before, for example the
        // layout's default.
        if (image != null) {
            ivVehicleImage.setImageBitmap(image);
        }
        vfPairing.setDisplayedChild(1);
    }

    @Override
    public void showPairedVehicleView() {
        vfPairing.setDisplayedChild(2);
    }

    @Override
    public void notifyPairingFailed(RequestError requestError, String error) {
        // Only a toast is shown through BaseView; the flipper stays on the child it was showing.
        showRequestErrorToast(requestError, error);
    }
}
