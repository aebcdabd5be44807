/*
 * Plain fields for one setting in a group dialog: its name resource, unit, id, control type,
 * enabled flag, current progress and value, and allowed range.
 */
package com.valberex.architecture.component.vehicle.fragment.settings;

import com.valberex.architecture.standinModels.VehicleSetting;

/**
 * One setting as shown in the group dialog.
 */
public class VehicleSettingGroupDialogDataHolder {

    public String nameRes;
    public String unit;
    public String settingId;
    public VehicleSetting.SettingType viewType;
    public boolean enabled;
    public int currentProgress;
    public double currentValue;
    public long minValue;
    public long maxValue;
}
