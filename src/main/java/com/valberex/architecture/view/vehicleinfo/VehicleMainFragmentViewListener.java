/*
 * Callback contract that the vehicle info view calls into. The implementer handles renaming,
 * pairing and unpairing, image picking, defaults, firmware update and diagnostics.
 */
package com.valberex.architecture.view.vehicleinfo;

/**
 * User actions on the vehicle info view.
 */
public interface VehicleMainFragmentViewListener {

    void onVehicleNameChanged(String name);

    void onPairVehicleClicked();

    void onUnPairVehicleClicked();

    void onOpenCameraClicked();

    void onOpenGalleryClicked();

    void onDefaultClicked();

    void onFirmwareUpdateClicked();

    void onUpdateVehicleImageClicked();

    void onDiagnosticsClicked();
}
