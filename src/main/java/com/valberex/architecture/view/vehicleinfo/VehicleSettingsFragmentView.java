/*
 * Settings screen driven by the settings presenter interface. setVehicleSettings keeps one
 * clickable row per setting group in settingsHolder, keyed by the group id stored as its tag, and
 * row clicks go to the listener, which can answer with showVehicleSettingGroup. That method builds
 * an AlertDialog holding either one radio row per allowed value or one slider per holder. Radio
 * choices are reported as soon as they are clicked, while slider changes are reported only when
 * save is pressed. The shared settingsDialog field lets the hide and disable calls close an open
 * dialog, and both save handlers dismiss it.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.Utils;
import com.valberex.architecture.VehicleSettingGroupDialogBuilder;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingGroupDialogDataHolder;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingRowDataHolder;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingsFeatureFragmentPresenter;
import com.valberex.architecture.standinModels.VehicleSetting;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.BaseSettingValueView;
import com.valberex.architecture.widget.PercentageChanger;
import com.valberex.architecture.widget.PercentageChanger_;
import com.valberex.architecture.widget.RadioChanger;
import com.valberex.architecture.widget.RadioChanger_;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleSettingsFragmentView extends BaseView implements VehicleSettingsFeatureFragmentPresenter {

    LinearLayout settingsHolder;
    View bRestoreDefaults;
    TextView press_save_disclaimer;

    CMBTWrapper cmbtWrapper;

    private Disposable disposable = Disposables.disposed();

    /**
     * Most recently created group dialog; the hide and disable calls dismiss it if it is still
     * showing, and the save handlers dismiss it.
     */
    private AlertDialog settingsDialog;

    private VehicleSettingsFragmentViewListener listener;
    private final FirebaseAnalytics firebase;

    public VehicleSettingsFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        firebase = FirebaseAnalytics.getInstance(context);
    }

    public void setListener(VehicleSettingsFragmentViewListener listener) {

        this.listener = listener;
    }

    @Override
    public void setVehicleSettings(List<VehicleSettingRowDataHolder> vehicleSettingRowDataHolders) {

        for (VehicleSettingRowDataHolder vehicleSettingRowDataHolder : vehicleSettingRowDataHolders) {

            Utils.logd("setVehicleSettings");
            // Rows are found by tag, so repeated calls update existing rows in place instead of
            // adding duplicates; a group id seen for the first time gets a new row appended at the
            // end.
            ListItemVehicleSettingGroup listItemVehicleSettingGroup = this.settingsHolder.findViewWithTag(vehicleSettingRowDataHolder.id);

            if (listItemVehicleSettingGroup == null) {

                listItemVehicleSettingGroup = ListItemVehicleSettingGroup_.build(getContext());
                listItemVehicleSettingGroup.setTag(vehicleSettingRowDataHolder.id);
                // The handler reads the id back from the view's tag and unboxes it, so the tag
                // must stay an Integer.
                listItemVehicleSettingGroup.setOnClickListener((view) -> listener.onVehicleSettingGroupClicked((int) view.getTag()));
                settingsHolder.addView(listItemVehicleSettingGroup);
            }
            listItemVehicleSettingGroup.setTitle(getStringByResId(vehicleSettingRowDataHolder.titleResId));
            listItemVehicleSettingGroup.setValue(vehicleSettingRowDataHolder.value);

        }
    }

    @Override
    public void hideVehicleSettings() {

        // Rows are hidden rather than removed, so setVehicleSettingsEnabled can show the same rows
        // again.
        settingsHolder.setVisibility(GONE);
        bRestoreDefaults.setVisibility(GONE);

        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
    }

    /**
     * Keeps the rows and restore button visible but disabled, and closes any open group dialog.
     */
    @Override
    public void setVehicleSettingsDisabled() {

        settingsHolder.setVisibility(VISIBLE);
        bRestoreDefaults.setVisibility(VISIBLE);

        settingsHolder.setEnabled(false);
        bRestoreDefaults.setEnabled(false);

        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }

    }

    @Override
    public void setVehicleSettingsEnabled() {
        settingsHolder.setVisibility(VISIBLE);
        bRestoreDefaults.setVisibility(VISIBLE);

        settingsHolder.setEnabled(true);
        bRestoreDefaults.setEnabled(true);
    }

    @Override
    public void showVehicleSettingGroup(int id, String nameRes, VehicleSettingGroupDialogDataHolder[] vehicleSettingsGroupDialogDataHolders) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The dialog title is the string resource named by nameRes.
        VehicleSettingGroupDialog dialogView = VehicleSettingGroupDialogBuilder.build(getContext(), getStringByResId(nameRes));

        // The dialog style is chosen from the first holder alone; a group whose first entry is not
        // a radio_button is built entirely as sliders.
        if (areRadios(vehicleSettingsGroupDialogDataHolders)) {
            setUpRadios(dialogView, vehicleSettingsGroupDialogDataHolders);

        } else {
            setUpSliders(dialogView, vehicleSettingsGroupDialogDataHolders);
        }



        builder.setView(dialogView);

        // Stored so later state changes and the save handlers can dismiss it; each call overwrites
        // the reference.
        settingsDialog = builder.create();
        settingsDialog.show();
    }

    private boolean areRadios(VehicleSettingGroupDialogDataHolder[] vehicleSettingsGroupDialogDataHolders) {

        return vehicleSettingsGroupDialogDataHolders[0].viewType == VehicleSetting.SettingType.radio_button;
    }

    private void setUpRadios(VehicleSettingGroupDialog dialogView, VehicleSettingGroupDialogDataHolder[] vehicleSettingsGroupDialogDataHolders) {

        // Radio rows keyed by the value they stand for, so one click can set every row's checked
        // state.
        HashMap<Integer,BaseSettingValueView> pcs = new HashMap<>();
        if (vehicleSettingsGroupDialogDataHolders.length > 0) {

            VehicleSettingGroupDialogDataHolder dataItem = vehicleSettingsGroupDialogDataHolders[0];

            //disclaimer
            String disclaimer = getStringByResIdNullable(dataItem.nameRes + "_disclaimer");
            // The text comes from a string named after the setting: for nameRes "x" it is
            // "x_disclaimer"; when that string is absent the info text is left untouched.
            if (disclaimer != null) {
                dialogView.showInfoText(disclaimer);
            }else {
                Utils.logd("could not find string :" + dataItem.nameRes + "_disclaimer");
            }

            // One candidate row per integer from minValue to maxValue inclusive, all taken from
            // the first holder; for example, min 0 and max 2 give candidate rows for values 0, 1
            // and 2.
            for (long i = dataItem.minValue; i <= dataItem.maxValue; i++) {

                RadioChanger pc = RadioChanger_.build(getContext());
                pc.setCurrentValue((int) i);
                // A value is offered only if both its title string (nameRes + "_title_" + value)
                // and its subtitle string exist; otherwise the row is skipped before it is added
                // or tracked, so it cannot be selected.
                String nameText = getStringByResIdNullable(dataItem.nameRes + "_title_"  + pc.getCurrentValue());
                if (nameText != null) {
                    pc.setNameText(nameText);
                }else {
                    Utils.logd("could not find string :" + dataItem.nameRes + "_title_"  + pc.getCurrentValue());
                    continue;
                }
                String infoText = getStringByResIdNullable(dataItem.nameRes + "_subtitle_"  + pc.getCurrentValue());
                if (infoText != null) {
                    pc.setInfoText(infoText);
                }else {
                    Utils.logd("could not find string :" + dataItem.nameRes + "_subtitle_"  + pc.getCurrentValue());
                    continue;
                }
                // Pre-checks the row matching the stored value; if that value's strings are
                // missing, no row starts checked.
                if (dataItem.currentValue == i) {
                    pc.radioButton.setChecked(true);
                }
                // A click that leaves the button checked sends the new value at once, then
                // deselectOtherRadios unchecks every other row, since each row has its own button.
                pc.radioButton.setOnClickListener(v-> {
                    if (pc.radioButton.isChecked()) {

                        listener.onSettingChanged(dataItem.settingId, pc.getCurrentValue());
                        deselectOtherRadios(pc.getCurrentValue(), pcs);
                    }
                });

                dialogView.addSettingView(pc);
                // The click handler reads pcs only when clicked, so it sees every row added by the
                // end of the loop.
                pcs.put(pc.getCurrentValue(), pc);

            }
        }
        // Radio changes were already sent on click, so save only closes the dialog.
        dialogView.setListener(()-> {
            settingsDialog.dismiss();
        });
    }

    /**
     * Checks the row whose key equals value and unchecks all others, comparing with Integer equals
     * because the keys are boxed.
     */
    private void deselectOtherRadios(Integer  value, HashMap<Integer,BaseSettingValueView>  pcs) {

        for (Map.Entry<Integer, BaseSettingValueView> entry : pcs.entrySet()) {
            if (!value.equals(entry.getKey())) {
                ((RadioChanger) entry.getValue()).radioButton.setChecked(false);
            } else {
                ((RadioChanger) entry.getValue()).radioButton.setChecked(true);
            }
        }

    }


    private void setUpSliders(VehicleSettingGroupDialog dialogView, VehicleSettingGroupDialogDataHolder[] vehicleSettingsGroupDialogDataHolder) {

        // Each slider is keyed by the holder it was built from, so save can compare its value with
        // that holder's currentProgress.
        HashMap<VehicleSettingGroupDialogDataHolder,BaseSettingValueView> pcs = new HashMap<>();
        for (VehicleSettingGroupDialogDataHolder settingGroupDialogDataHolder : vehicleSettingsGroupDialogDataHolder) {
            Utils.logd("showVehicleSettingGroup " + settingGroupDialogDataHolder.currentProgress);

            // The slider takes the holder's range, starting progress, unit and enabled flag.
            PercentageChanger pc = PercentageChanger_.build(getContext(), getStringByResId(settingGroupDialogDataHolder.nameRes), settingGroupDialogDataHolder.minValue, settingGroupDialogDataHolder.maxValue, settingGroupDialogDataHolder.currentProgress, settingGroupDialogDataHolder.unit, settingGroupDialogDataHolder.enabled);

            dialogView.addSettingView(pc);
            pcs.put(settingGroupDialogDataHolder, pc);
        }

        // Save closes the dialog, then sends one onSettingChanged per enabled slider whose value
        // differs from its holder's currentProgress; for example, a slider moved from 40 to 55
        // sends 55, while one left at 40 sends nothing.
        dialogView.setListener(() -> {

            settingsDialog.dismiss();

            for (Map.Entry<VehicleSettingGroupDialogDataHolder, BaseSettingValueView> entry : pcs.entrySet()) {

                if (entry.getKey().enabled && entry.getValue().getCurrentValue() != entry.getKey().currentProgress) {

                    listener.onSettingChanged(entry.getKey().settingId, entry.getValue().getCurrentValue());
                }
            }

            firebase.logEvent("save_motor_parameters_clicked", null);
        });
    }


    /**
     * Only forwards the request and logs an analytics event; the rows here change only when
     * setVehicleSettings is called again.
     */
    void bRestoreDefaultsClicked() {
        listener.onRestoreDefaultVehicleSettingsClicked();
        firebase.logEvent("restore_motor_parameters_clicked", null);
    }

}
