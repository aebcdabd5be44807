package com.valberex.bluetooth.library.internal.presentation;

/**
 * A reading of a tyre pressure sensor (AirSpy), from the value bytes of its registry
 * {@link #REGISTRY_ID}: [0..1] pressure in 0.1 kPa (big endian), [2] temperature in degrees
 * Celsius (signed), [3] battery in percent.
 */
public class AirPressureSensorData {
    public static final String REGISTRY_ID = "A150";

    private final float airPressure;
    private final Float temperature;
    private final Float battery;

    public AirPressureSensorData(byte[] value) {
        airPressure = (((value[0] & 0xFF) << 8) + (value[1] & 0xFF)) / 10f;
        temperature = (float) value[2];
        battery = (float) (value[3] & 0xFF);
    }

    /**
     * @return the pressure in kPa
     */
    public float getAirPressure() {
        return airPressure;
    }

    public Float getTemperature() {
        return temperature;
    }

    public Float getBattery() {
        return battery;
    }
}
