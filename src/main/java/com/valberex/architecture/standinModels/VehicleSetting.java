package com.valberex.architecture.standinModels;

/**
 * A motor setting of the bike with its current value, default and bounds. Its name is both the
 * string resource prefix of its texts and the key under which the bike knows it.
 */
public class VehicleSetting {

    public enum SettingType {
        slider, radio_button, input, value_list
    }

    private final String name;
    private final double value;
    private final long defaultValue;
    private final long minValue;
    private final long maxValue;
    private final SettingType type;
    private final Unit unit;

    public VehicleSetting(String name, double value, long defaultValue, long minValue, long maxValue, SettingType type, Unit unit) {
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.type = type;
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public String getNameRes() {
        return name;
    }

    public String getUniqueIdentifier() {
        return name;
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

    public SettingType getType() {
        return type;
    }

    public Unit getUnit() {
        return unit;
    }
}
