/*
 * Supplies labels and conversions for metric display. Inputs already arrive in km/h, °C and
 * meters, so only long distance is rescaled, and time uses a 24-hour clock.
 */
package com.valberex.architecture.component.shared.unitprinter;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class MetricUnitPrinter extends UnitPrinter {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss");

    @Override
    public String printTime() {
        return SDF.format(new Date());
    }

    @Override
    protected Double convertSpeed(double value) {
        return value;
    }

    @Override
    public String printSpeedUnit() {
        return "km/h";
    }

    @Override
    protected Double convertTemperature(double value) {
        return value;
    }

    @Override
    public String printTemperatureUnit() {
        return "°C";
    }

    @Override
    protected Double convertLongDistance(double value) {
        // 2500 m becomes 2.5, which prints as 2.5 km at one decimal.
        return value / 1000d; // (in km)
    }

    @Override
    public String printLongDistanceUnit() {
        return "km";
    }

    @Override
    public Double convertShortDistance(double value) {
        return value;
    }

    @Override
    public String printShortDistanceUnit() {
        return "m";
    }
}
