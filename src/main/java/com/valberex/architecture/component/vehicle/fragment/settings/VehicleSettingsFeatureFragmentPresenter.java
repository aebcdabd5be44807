/*
 * Calls the settings fragment makes on its view: fill the row list; enable, disable or hide it; or
 * open one group's dialog with its id, name and per-setting holders.
 */
package com.valberex.architecture.component.vehicle.fragment.settings;

import java.util.List;

/**
 * What the motor settings fragment shows on its view.
 */
public interface VehicleSettingsFeatureFragmentPresenter {

    void setVehicleSettings(List<VehicleSettingRowDataHolder> vehicleSettingRowDataHolders);

    void setVehicleSettingsEnabled();

    void setVehicleSettingsDisabled();

    void hideVehicleSettings();

    void showVehicleSettingGroup(int id, String nameRes, VehicleSettingGroupDialogDataHolder[] vehicleSettingsGroupDialogDataHolders);
}
