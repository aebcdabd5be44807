package com.valberex.architecture.component.vehicle.fragment.settings;

/**
 * One row of the settings list: a group's title resource name, its position and its value summary.
 */
public class VehicleSettingRowDataHolder {

    public String titleResId;
    public int id;
    public String value;
}
