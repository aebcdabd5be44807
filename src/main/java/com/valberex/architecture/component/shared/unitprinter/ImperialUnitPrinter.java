/*
 * Converts metric inputs to imperial display units and labels them, and formats the current time
 * on a 12-hour clock with an AM/PM marker.
 */
package com.valberex.architecture.component.shared.unitprinter;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class ImperialUnitPrinter extends UnitPrinter {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("h:mm:ss aaa");

    @Override
    public String printTime() {
        return SDF.format(new Date());
    }

    @Override
    protected Double convertSpeed(double value) {
        // Converts km/h to mph, so 100 becomes 62.1371.
        return value * 0.621371;
    }

    @Override
    public String printSpeedUnit() {
        return "mph";
    }

    @Override
    protected Double convertTemperature(double value) {
        // 20 °C gives 20 × 1.8 + 32 = 68 °F.
        return (value * 1.8) + 32;
    }

    @Override
    public String printTemperatureUnit() {
        return "°F";
    }

    @Override
    protected Double convertLongDistance(double value) {
        // The input is in meters, so 1609.34 m gives about 1.0 mi.
        return value * 0.000621371192; // (in miles)
    }

    @Override
    public String printLongDistanceUnit() {
        return "mi";
    }

    @Override
    public Double convertShortDistance(double value) {
        // 3 m gives about 9.84 ft.
        return value / 0.3048; // (in feet)
    }

    @Override
    public String printShortDistanceUnit() {
        return "ft";
    }
}
