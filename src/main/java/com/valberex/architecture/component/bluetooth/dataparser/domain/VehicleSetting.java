/*
 * Describes one adjustable setting backed by a characteristic: resource strings, multiplyer,
 * default and bounds, unit, control type, optional states and a value offset. It also carries the
 * characteristic info and the read and write parse info kept by BluetoothCharacteristic. All
 * fields declared here are mutable through setters, so an instance built with the no-argument
 * constructor can be filled in afterwards.
 */
package com.valberex.architecture.component.bluetooth.dataparser.domain;

import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.registry.domain.RegistryDataParseInfo;
import com.valberex.architecture.component.shared.unitprinter.Unit;

public class VehicleSetting extends BluetoothCharacteristic {

    /**
     * Constants are lowercase, so Enum.valueOf lookups must use these exact spellings.
     */
    public enum SettingType {
        slider, radio_button, input, value_list
    }

    private String imageRes;
    private String nameRes;
    private double multiplyer;
    /**
     * Default, minimum and maximum are stored as given; neither the constructor nor the setters
     * check that defaultValue lies between minValue and maxValue.
     */
    private long defaultValue;
    private long minValue;
    private long maxValue;
    private Unit unit;
    private SettingType type;
    private State[] states;
    private int valueOffset;

    /**
     * Leaves every field at its Java default (null, 0 or 0.0) and relies on
     * BluetoothCharacteristic having a no-argument constructor.
     */
    public VehicleSetting() {

    }

    /**
     * Takes thirteen arguments in a fixed order; dataParseInfoRead and dataParseInfoWrite share a
     * type, so passing them in swapped positions still compiles.
     */
    public VehicleSetting(String imageRes, String nameRes, double multiplyer, long defaultValue, long minValue, long maxValue,
                          Unit unit, SettingType type, State[] states, RegistryDataParseInfo dataParseInfoRead,
                          RegistryDataParseInfo dataParseInfoWrite, BluetoothCharacteristicInfo information, int valueOffset) {
        super(information, dataParseInfoRead, dataParseInfoWrite);
        this.imageRes = imageRes;
        this.nameRes = nameRes;
        this.multiplyer = multiplyer;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unit = unit;
        this.type = type;
        this.states = states;
        this.valueOffset = valueOffset;
    }

    public String getImageRes() {
        return imageRes;
    }

    public String getNameRes() {
        return nameRes;
    }

    public double getMultiplyer() {
        return multiplyer;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public Unit getUnit() {
        return unit;
    }

    public SettingType getType() {
        return type;
    }

    public State[] getStates() {
        return states;
    }

    public int getValueOffset() {
        return valueOffset;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    public void setNameRes(String nameRes) {
        this.nameRes = nameRes;
    }

    public void setMultiplyer(double multiplyer) {
        this.multiplyer = multiplyer;
    }

    public void setDefaultValue(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setValueOffset(int valueOffset) {
        this.valueOffset = valueOffset;
    }

    public void setType(SettingType type) {
        this.type = type;
    }

    public void setStates(State[] states) {
        this.states = states;
    }
}
