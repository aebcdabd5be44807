/*
 * Displays the vehicle screen and carries out the presenter's display calls: pairing state,
 * vehicle name, image and id, diagnostics summary and dialog, firmware state, and unpairing
 * progress or errors. Three ViewFlippers hold the screens, switched by child index. Click handlers
 * pass user actions to the listener set through setListener. Child views, layoutInflater and
 * diagnosticsAdapter are filled in by VehicleMainFragmentView_ before afterViews runs.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.widget.CircleNetworkImageView;
import com.valberex.architecture.component.vehicle.fragment.info.VehicleInfoFeatureFragmentPresenter;
import com.valberex.architecture.standinModels.Diagnostics;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.view.settings.ImagePickerDialogView;
import com.valberex.architecture.view.settings.ImagePickerDialogView_;

import java.util.List;

public class VehicleMainFragmentView extends BaseView implements VehicleInfoFeatureFragmentPresenter {

    /**
     * Show and hide use the same tag so the hide call finds the dialog the show call opened;
     * prefixing the class name keeps the tag distinct.
     */
    private final static String PROGRESS_DIALOG_TAG_UNPAIRING_VEHICLE = VehicleMainFragmentView.class.getCanonicalName() + ".PROGRESS_DIALOG_TAG_UNPAIRING_VEHICLE";
    ViewFlipper vfContentFlipper;
    CircleNetworkImageView civUserVehicle;
    TextView tvVehicleName;
    ViewFlipper vfSubContent;
    ImageView ivAdditionalInfo;
    TextView tvAdditionalInfoIdCode;
    TextView tvAdditionalInfoName;

    ImageView ivUpdateVehicleImage;

    ImageView ivVehicleAlert;
    TextView tvDiagnosticsInfo;
    View ivDiagnosticsWarningIcon;
    View llDiagnosticsInfoHolder;
    View bFirmwareUpdate;

    ViewFlipper vfFirmwareState;

    RelativeLayout rlVehicleAlertImageHolder;

    LayoutInflater layoutInflater;
    DiagnosticsAdapter diagnosticsAdapter;
    private VehicleMainFragmentViewListener listener;
    private AlertDialog imagePickerDialog;

    public VehicleMainFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showPairedVehicleInfo(final String vehicleName, final String vehicleHexaId, final String vehicleImageUrl) {
        civUserVehicle.setImageUrl(vehicleImageUrl, getImageLoader(getContext()));
        // Child 1 of the content flipper holds the paired-vehicle screen, and child 0 the unpaired
        // one used by hidePairedVehicleInfo.
        vfContentFlipper.setDisplayedChild(1);
        tvVehicleName.setText(vehicleName);
        tvAdditionalInfoName.setText(vehicleName);
        tvAdditionalInfoIdCode.setText(vehicleHexaId);
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The firmware state area appears only when the boolean resource ble_update_supported is
        // true; otherwise it is GONE and takes no space.
        vfFirmwareState.setVisibility(getResources().getBoolean(R.bool.ble_update_supported)?VISIBLE:GONE);

        // Any focus change on the name field, gained or lost, hides the keyboard.
        tvAdditionalInfoName.setOnFocusChangeListener((view, b) -> Utils.hideKeyboard(getContext(), tvAdditionalInfoName));
    }

    /**
     * Runs for every editor action on the name field, but only the Done action acts.
     */
    void tvAdditionalInfoName(int actionId) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // Hides the keyboard, then moves focus to the field's parent so the field stops
            // editing, before the new text goes to the listener.
            Utils.hideKeyboard(getContext(), tvAdditionalInfoName);

            ((View)tvAdditionalInfoName.getParent()).requestFocus();
            listener.onVehicleNameChanged(tvAdditionalInfoName.getText().toString());
        }
    }



    @Override
    public void hidePairedVehicleInfo() {
        vfContentFlipper.setDisplayedChild(0);
    }

    void bPairVehicleClicked() {
        listener.onPairVehicleClicked();
    }

    @Override
    public void showVehicleUnPairingProgress() {
        showProgressDialog(R.string.text_please_wait, PROGRESS_DIALOG_TAG_UNPAIRING_VEHICLE);
    }

    @Override
    public void hideVehicleUnParingProgress() {
        hideProgressDialog(PROGRESS_DIALOG_TAG_UNPAIRING_VEHICLE);
    }

    @Override
    public void notifyUnPairingFailed(final RequestError requestError) {
        showRequestErrorToast(requestError, "Unpair");
    }

    @Override
    public boolean hideMetadataView() {
        // Returns false when the main sub screen (child 0) is already shown, so the caller learns
        // nothing was closed. Otherwise it returns to child 0 and restores the icons the same way
        // bAdditionalInfoClicked does.
        if (vfSubContent.getDisplayedChild() == 0) {
            return false;
        }

        vfSubContent.setDisplayedChild(0);
        ivAdditionalInfo.setVisibility(VISIBLE);
        rlVehicleAlertImageHolder.setVisibility(VISIBLE);
        ivUpdateVehicleImage.setVisibility(INVISIBLE);

        return true;
    }

    @Override
    public void notifyNetworkNotAvailable() {
        notifyShort(R.string.err_no_internet_connection);
    }

    @Override
    public void showImageChooserDialog() {
        // Builds a new picker dialog each time. Each option forwards to the listener and then
        // closes the dialog through imagePickerDialog, which is assigned before show so the
        // callbacks find it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        ImagePickerDialogView dialogView = ImagePickerDialogView_.build(getContext(), new ImagePickerDialogView.ImagePickerDialogListener() {
            @Override
            public void onOpenCameraClicked() {
                listener.onOpenCameraClicked();
                imagePickerDialog.dismiss();
            }

            @Override
            public void onOpenGalleryClicked() {
                listener.onOpenGalleryClicked();
                imagePickerDialog.dismiss();
            }

            @Override
            public void onDefaultClicked() {
                listener.onDefaultClicked();
                imagePickerDialog.dismiss();
            }
        });

        dialogView.showDefaultOption(true);

        builder.setView(dialogView);

        imagePickerDialog = builder.create();
        imagePickerDialog.show();
    }

    @Override
    public void showPickedImage(final Bitmap imageBitmap) {
        civUserVehicle.setLocalImageBitmap(imageBitmap);
    }

    @Override
    public void notifyRequestFailed(RequestError requestError, final String action) {
        showRequestErrorToast(requestError, action);
    }

    @Override
    public void hideDiagnostics() {
        llDiagnosticsInfoHolder.setVisibility(View.GONE);
    }

    @Override
    public void showNoDiagnosticsWarnings() {
        llDiagnosticsInfoHolder.setVisibility(VISIBLE);
        // Not clickable here, while the warnings state sets it clickable, so only a screen with
        // warnings reacts to taps by opening diagnostics.
        llDiagnosticsInfoHolder.setClickable(false);
        tvDiagnosticsInfo.setText(R.string.text_all_good);
        ivDiagnosticsWarningIcon.setVisibility(INVISIBLE);
        tvDiagnosticsInfo.setTextColor(Utils.getSecondaryTextColor(getContext()));
    }

    @Override
    public void showDiagnosticsWarningsCount(final int warningsSize) {
        llDiagnosticsInfoHolder.setVisibility(VISIBLE);
        llDiagnosticsInfoHolder.setClickable(true);
        // For warningsSize 3, the text_detected string is formatted with "3" and shown in the
        // error color with the warning icon.
        tvDiagnosticsInfo.setText(getContext().getString(R.string.text_detected, String.valueOf(warningsSize)));
        ivDiagnosticsWarningIcon.setVisibility(VISIBLE);
        tvDiagnosticsInfo.setTextColor(getContext().getResources().getColor(R.color.error_text_color));
    }

    @Override
    public void showDiagnosticsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The dialog layout is inflated with no parent and given the shared diagnosticsAdapter, so
        // it lists whatever updateDiagnosticsListData last set.
        View dialogView = layoutInflater.inflate(R.layout.dialog_diagnostics_warnings, null);
        ((ListView) dialogView.findViewById(R.id.listView)).setAdapter(diagnosticsAdapter);
        builder.setView(dialogView);

        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_diagnostics_warnings));
    }

    @Override
    public void updateDiagnosticsListData(final List<Diagnostics> warningsList) {
        diagnosticsAdapter.setData(warningsList);
    }

    @Override
    public void showUpdateButton() {
        // vfFirmwareState children as used here: 0 up to date, 1 update button, 2 vehicle not
        // connected, 3 no internet, 4 checking.
        vfFirmwareState.setDisplayedChild(1);
    }

    @Override
    public void showFirmwareUpToDate() {
        vfFirmwareState.setDisplayedChild(0);
    }

    @Override
    public void showUpdateInfoInternetNotConnected() {
        vfFirmwareState.setDisplayedChild(3);
    }

    @Override
    public void showUpdateInfoVehicleNotConnected() {
        vfFirmwareState.setDisplayedChild(2);
    }

    @Override
    public void showCheckingFirmware() {
        vfFirmwareState.setDisplayedChild(4);
    }

    @Override
    public void showVehicleUpdateAvailableWarning() {
        ivVehicleAlert.setVisibility(VISIBLE);
    }

    @Override
    public void hideVehicleUpdateAvailableWarning() {
        ivVehicleAlert.setVisibility(INVISIBLE);
    }

    void bUnpairVehicleClicked() {
        // Unpairing needs confirmation: only the positive button calls the listener, and the
        // negative one just lets the dialog close.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.btn_unpair, (dialogInterface, i) -> listener.onUnPairVehicleClicked())
                .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {});
        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.btn_confirm_unpairing));
    }

    void bFirmwareUpdateClicked() {
        listener.onFirmwareUpdateClicked();
    }

    void bAdditionalInfoClicked() {
        // Toggles the sub screen between 0 and 1, then sets the icons from the new index. On 0 the
        // info icon and alert holder show and the image-update icon hides; on 1 it is the reverse.
        vfSubContent.setDisplayedChild(vfSubContent.getDisplayedChild() == 0 ? 1 : 0);
        ivAdditionalInfo.setVisibility(vfSubContent.getDisplayedChild() == 0 ? VISIBLE: INVISIBLE);
        ivUpdateVehicleImage.setVisibility(vfSubContent.getDisplayedChild() == 0 ? INVISIBLE: VISIBLE);
        rlVehicleAlertImageHolder.setVisibility(vfSubContent.getDisplayedChild() == 0 ? VISIBLE: INVISIBLE);
    }

    void ivUpdateVehicleImageClicked() {
        listener.onUpdateVehicleImageClicked();
    }

    void llDiagnosticsInfoHolderClicked() {
        listener.onDiagnosticsClicked();
    }

    /**
     * Must be called before any click or editor action reaches this view, since the handlers call
     * the listener without a null check.
     */
    public void setListener(VehicleMainFragmentViewListener listener) {
        this.listener = listener;
    }
}
