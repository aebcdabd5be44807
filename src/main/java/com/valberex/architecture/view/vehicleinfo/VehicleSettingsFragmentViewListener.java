package com.valberex.architecture.view.vehicleinfo;

/**
 * User actions on the motor settings view.
 */
public interface VehicleSettingsFragmentViewListener {

    void onVehicleSettingGroupClicked(int tag);

    void onRestoreDefaultVehicleSettingsClicked();

    void onSettingChanged(String settingId, int value);
}
