/*
 * Drives the vehicle settings section from vehicleConfigModel and the bluetooth authentication
 * state: the section is enabled when settings exist and the link is authenticated, disabled when
 * settings exist without authentication, and hidden otherwise. Setting groups become one summary
 * row each for the presenter, and a tapped group becomes a dialog with one entry per setting. View
 * callbacks for restore-defaults and value changes go straight to cmbtWrapper. Every subscription
 * is registered through addDisposable, and bindModels also binds the state listener to the
 * authentication model so authentication changes recompute the section state.
 */
package com.valberex.architecture.component.vehicle.fragment.settings;

import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel;
import com.valberex.architecture.standinModels.VehicleConfigModel;
import com.valberex.architecture.standinModels.VehicleSetting;
import com.valberex.architecture.standinModels.VehicleSettingsGroup;
import com.valberex.architecture.view.vehicleinfo.VehicleSettingsFragmentView;
import com.valberex.architecture.view.vehicleinfo.VehicleSettingsFragmentViewListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VehicleSettingsFeatureFragment extends BaseControllerFragment<VehicleSettingsFeatureFragmentListener, VehicleSettingsFeatureFragmentPresenter> implements VehicleSettingsFragmentViewListener {

    VehicleConfigModel vehicleConfigModel;

    CMBTWrapper cmbtWrapper;

    VehicleSettingsValueModel vehicleSettingsValueModel;

    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;

    ValberexUserVehicleDataParserComponent valberexUserVehicleDataParserComponent;

    /**
     * Each onDataChanged call adds a new hasSettings subscription and, for every true it receives,
     * a new row subscription; all are held through addDisposable.
     */
    private final ObservableListener vehicleSettingsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            addDisposable(
                vehicleConfigModel.hasSettings().subscribe(hasSettings -> {
                if (hasSettings) {
                    addDisposable(
                        getVehicleSettingRowDataHolders(unitPrinter)
                            .subscribe(vehicleSettingRowDataHolders -> {
                            getPresenter().setVehicleSettings(vehicleSettingRowDataHolders);
                        })
                    );
                }
            }));
        }
    };

    /**
     * take(1) makes each onDataChanged call read the current hasSettings value once, so each
     * authentication change adds one short-lived subscription.
     */
    private final ObservableListener vehicleSettingsStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            addDisposable(
                vehicleConfigModel.hasSettings().take(1).subscribe(hasSettings -> {
                    // Skips the update when getPresenter() returns null.
                    if(getPresenter() == null){
                        return;
                    }
                    // With settings present, authentication picks enabled or disabled; without
                    // settings the section is hidden whatever the authentication state.
                    if (hasSettings && bluetoothAuthenticationStateModel.getData()) {
                        getPresenter().setVehicleSettingsEnabled();
                    }
                    else if(hasSettings && !bluetoothAuthenticationStateModel.getData()){
                        getPresenter().setVehicleSettingsDisabled();
                    }
                    else {
                        getPresenter().hideVehicleSettings();
                    }
                })
            );
        }
    };

    @Override
    protected void bindModels() {
        setupVehicleSettingBinder();
        setupVehicleSettingStateBinder();
        // Each change of the authentication model reruns the three-way check in
        // vehicleSettingsStateBinder.
        bind(bluetoothAuthenticationStateModel, vehicleSettingsStateBinder);
    }

    private void setupVehicleSettingStateBinder() {
        addDisposable(
            vehicleConfigModel.hasSettings().observeOn(AndroidSchedulers.mainThread()).subscribe(hasSettings -> {
                Utils.logd("hasSettings " + hasSettings + " authModel : " + bluetoothAuthenticationStateModel.getData());
                if(getPresenter() == null){
                    return;
                }
                if (hasSettings && bluetoothAuthenticationStateModel.getData()) {
                    getPresenter().setVehicleSettingsEnabled();
                }
                else if(hasSettings && !bluetoothAuthenticationStateModel.getData()){
                    getPresenter().setVehicleSettingsDisabled();
                }
                else {
                    getPresenter().hideVehicleSettings();
                }
            })
        );
    }

    private void setupVehicleSettingBinder() {
        addDisposable(
            vehicleConfigModel.hasSettings().filter(hasSettings -> hasSettings).take(1).subscribe(hasSettings -> {
                if (hasSettings) {
                    addDisposable(
                        getVehicleSettingRowDataHolders(unitPrinter).subscribe(new Consumer<List<VehicleSettingRowDataHolder>>() {
                            @Override
                            public void accept(final List<VehicleSettingRowDataHolder> vehicleSettingRowDataHolders) throws Exception {
                                if(getPresenter() == null){
                                    return;
                                }
                                getPresenter().setVehicleSettings(vehicleSettingRowDataHolders);
                            }
                        })
                    );
                }
            })
        );
    }

    /**
     * Registers this fragment for the view's callbacks; the cast requires the view to be a
     * VehicleSettingsFragmentView.
     */
    void afterViews() {
        ((VehicleSettingsFragmentView) getView()).setListener(this);
    }

    @Override
    public void onVehicleSettingGroupClicked(final int position) {
        showVehicleSettingsGroup(position);
    }

    @Override
    public void onRestoreDefaultVehicleSettingsClicked() {
        restoreDefaults();
    }

    @Override
    public void onSettingChanged(final String id, final int value) {
        changeSetting(id, value);
    }

    private void restoreDefaults() {
        cmbtWrapper.restoreSettingsDefaults();
    }

    private void showVehicleSettingsGroup(final int tag) {
        // Group clicks are ignored while the authentication model reports false.
        if(!bluetoothAuthenticationStateModel.getData())
            return;
        addDisposable(
            vehicleConfigModel.getSettings().take(1).subscribe(new Consumer<VehicleSettingsGroup[]>() {
                @Override
                public void accept(final VehicleSettingsGroup[] vehicleSettingsGroups) throws Exception {
                    final VehicleSettingsGroup vehicleSettingGroup = vehicleSettingsGroups[tag];
                    getPresenter().showVehicleSettingGroup(
                        tag, vehicleSettingGroup.getNameRes(),
                        createVehicleSettingsGroupDialogDataHolder(vehicleSettingGroup, unitPrinter)
                    );
                }
            })
        );
    }

    private void changeSetting(final String id, final int progress) {
        cmbtWrapper.changeSetting(id, progress);
    }

    /**
     * Maps every settings emission to one row per group: the id is the group's position in the
     * array, the title is the group name resource and the value is the summary from
     * getSettingHolderValue.
     */
    private Observable<List<VehicleSettingRowDataHolder>> getVehicleSettingRowDataHolders(final UnitPrinterBuilder.UnitPrinter unitPrinter) {
        Utils.logd("getVehicleSettingRowDataHolders 100");
        return vehicleConfigModel.getSettings().map(vehicleSettingsGroups -> {
            final List<VehicleSettingRowDataHolder> result = new ArrayList<>();
            int index = 0;
            for (final VehicleSettingsGroup vehicleSettingGroup : vehicleSettingsGroups) {
                final VehicleSettingRowDataHolder dataHolder = new VehicleSettingRowDataHolder();
                dataHolder.titleResId = vehicleSettingGroup.getNameRes();
                dataHolder.id = index++;
                dataHolder.value = "";
                dataHolder.value = getSettingHolderValue(vehicleSettingGroup.getVehicleSettings());
                result.add(dataHolder);
            }
            return result;
        });
    }

    /**
     * A radio_button first setting yields the string resource named nameRes + "_title_" + its
     * value, and the other settings are not read. Otherwise each setting contributes "value unit",
     * or "--" when no data exists, joined by ", ". For example, if the first converts to 31 with
     * unit text "mi" and the second has no data, the result is "31 mi, --".
     */
    private String getSettingHolderValue(final VehicleSetting[] vehicleSettings) {
        if (vehicleSettings[0].getType().equals(VehicleSetting.SettingType.radio_button)) {
            int valueId = (int) vehicleSettings[0].getValue();
            String valueName = Utils.getStringByResId(((vehicleSettings[0].getNameRes()) + "_title_" + valueId), getContext());
            return valueName;
        }
        String description = "";
        for (final VehicleSetting setting : vehicleSettings) {

            if (vehicleSettingsValueModel.isDataForVehicleSettingAvailable(setting.getUniqueIdentifier())) {

                final double doubleValue = getNormalizedValueForVehicleSetting(setting);
                // The (long) cast truncates toward zero before conversion, so 12.9 becomes 12.
                final long convertedValue = unitPrinter.convertToLocalizedValue((long) doubleValue, setting.getUnit());

                description = String.format(Locale.getDefault(), "%s%d", description, convertedValue);
                description = String.format(Locale.getDefault(), "%s %s", description, unitPrinter.printLocalizedUnit(setting.getUnit()));
            } else {
                description = String.format(Locale.getDefault(), "%s--", description);
            }
            // The position comes from indexOf, which uses equals and returns the first match; the
            // separator is added after every setting except the one found at the last index.
            final int index = Arrays.asList(vehicleSettings).indexOf(setting);
            if (index != vehicleSettings.length - 1) {
                description = String.format(Locale.getDefault(), "%s, ", description);
            }
        }
        return description;
    }

    /**
     * Returns the raw setting value unchanged.
     */
    private double getNormalizedValueForVehicleSetting(final VehicleSetting vehicleSetting) {
        return vehicleSetting.getValue();
    }

    /**
     * One dialog holder per setting, in the group's array order.
     */
    private VehicleSettingGroupDialogDataHolder[] createVehicleSettingsGroupDialogDataHolder(final VehicleSettingsGroup vehicleSettingGroup, final UnitPrinterBuilder.UnitPrinter unitPrinter) {
        final VehicleSettingGroupDialogDataHolder[] result = new VehicleSettingGroupDialogDataHolder[vehicleSettingGroup.getVehicleSettings().length];
        final VehicleSetting[] settings = vehicleSettingGroup.getVehicleSettings();
        for (int i = 0; i < settings.length; ++i) {
            result[i] = vehicleSettingGroupDialogDataHolderFromVehicleSetting(settings[i], unitPrinter);
        }
        return result;
    }

    private VehicleSettingGroupDialogDataHolder vehicleSettingGroupDialogDataHolderFromVehicleSetting(final VehicleSetting vehicleSetting, final UnitPrinterBuilder.UnitPrinter unitPrinter) {
        final VehicleSettingGroupDialogDataHolder dataHolder = new VehicleSettingGroupDialogDataHolder();
        Utils.logd("Setting nameRes = " + vehicleSetting.getNameRes());
        dataHolder.nameRes = vehicleSetting.getNameRes();
        dataHolder.unit = unitPrinter.printLocalizedUnit(vehicleSetting.getUnit());
        dataHolder.settingId = vehicleSetting.getUniqueIdentifier();
        dataHolder.viewType = vehicleSetting.getType();
        // Only settings with data in the value model are enabled and get progress, value and
        // bounds; otherwise only name, unit, id and view type are set.
        if (vehicleSettingsValueModel.isDataForVehicleSettingAvailable(vehicleSetting.getUniqueIdentifier())) {
            dataHolder.enabled = true;

            dataHolder.currentProgress = getCurrentProgressForVehicleSetting(vehicleSetting);
            dataHolder.currentValue = vehicleSetting.getValue();
            Utils.logd("Current progress set to " + dataHolder.currentProgress);

            // The bounds are converted to local units, but currentValue stays raw and
            // currentProgress is computed from the raw bounds, so the progress is a unit-free
            // percentage.
            dataHolder.minValue = unitPrinter.convertToLocalizedValue(vehicleSetting.getMinValue(), vehicleSetting.getUnit());
            dataHolder.maxValue = unitPrinter.convertToLocalizedValue(vehicleSetting.getMaxValue(), vehicleSetting.getUnit());
        } else {
            dataHolder.enabled = false;
        }

        return dataHolder;
    }

    private int getCurrentProgressForVehicleSetting(final VehicleSetting vehicleSetting) {
        return calculateProgressForVehicleSetting(vehicleSetting, getNormalizedValueForVehicleSetting(vehicleSetting));
    }

    /**
     * Returns current's position in [min, max] as a percentage. For min 10, max 30 and current
     * 15.7: total 20, absoluteCurrent truncates to 5, and 500.0 / 20 rounds to 25. Values outside
     * the range give results below 0 or above 100.
     */
    private int calculateProgressForVehicleSetting(final VehicleSetting vehicleSetting, final double current) {
        Utils.logd("calculateProgressForVehicleSetting input : " + current);
        final long totalPossible = vehicleSetting.getMaxValue() - vehicleSetting.getMinValue();
        Utils.logd("calculateProgressForVehicleSetting total: " + totalPossible);
        final long absoluteCurrent = (long) (current - vehicleSetting.getMinValue());
        Utils.logd("calculateProgressForVehicleSetting absCurrent: " + absoluteCurrent);
        int finalResult = (int) Math.round((absoluteCurrent * 100.0) / totalPossible);
        Utils.logd("calculateProgressForVehicleSetting result: " + finalResult);
        return finalResult;
    }

}
