package com.valberex.architecture.component.settings.model;

/**
 * The units a user reads speeds, distances and temperatures in; metric by default.
 */
public class UnitSet {
    public static final int SPEED_KMH = 0;
    public static final int SPEED_MPH = 1;
    public static final int TEMP_CELCUIS = 0;
    public static final int TEMP_FAHRENHEIT = 1;

    public int speedUnit = SPEED_KMH;
    public int tempUnit = TEMP_CELCUIS;

    public UnitSet() {
    }
}
