/*
 * Calls the vehicle info fragment makes on its view. They cover paired vehicle details and
 * unpairing progress, network and request failures, picking and showing a vehicle image, and
 * diagnostic warnings (none, a count, a dialog and its list). They also cover firmware update
 * states, from checking to up to date, with messages for missing internet or a vehicle that is not
 * connected.
 */
package com.valberex.architecture.component.vehicle.fragment.info;

import android.graphics.Bitmap;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.standinModels.Diagnostics;

import java.util.List;

/**
 * What the vehicle info fragment shows on its view.
 */
public interface VehicleInfoFeatureFragmentPresenter {

    void showPairedVehicleInfo(String vehicleName, String vehicleHexaId, String vehicleImageUrl);

    void hidePairedVehicleInfo();

    void showVehicleUnPairingProgress();

    void hideVehicleUnParingProgress();

    void notifyUnPairingFailed(RequestError requestError);

    boolean hideMetadataView();

    void notifyNetworkNotAvailable();

    void showImageChooserDialog();

    void showPickedImage(Bitmap imageBitmap);

    void notifyRequestFailed(RequestError requestError, String action);

    void hideDiagnostics();

    void showNoDiagnosticsWarnings();

    void showDiagnosticsWarningsCount(int warningsSize);

    void showDiagnosticsDialog();

    void updateDiagnosticsListData(List<Diagnostics> warningsList);

    void showUpdateButton();

    void showFirmwareUpToDate();

    void showUpdateInfoInternetNotConnected();

    void showUpdateInfoVehicleNotConnected();

    void showCheckingFirmware();

    void showVehicleUpdateAvailableWarning();

    void hideVehicleUpdateAvailableWarning();
}
