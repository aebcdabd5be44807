/*
 * Each convertTo method converts a value from this constant's unit into one fixed target unit and
 * covers only constants of that kind. Any other constant yields NaN instead of throwing, so feet
 * passed to convertToVolt returns NaN.
 */
package com.valberex.architecture.component.shared.unitprinter;

public enum  Unit {
    volt, milliVolt, watt, percent, meter, feet, kilometer, miles, miles_per_hour, km_per_hour,
    meter_per_hour, milliseconds, celsius, fahrenheit, ampere, integer, milli_ampere_hour, round_per_minute, newton_meter;

    public double convertToAmpere(double inputValue) {
        switch (this) {
            case ampere:
                return inputValue;
        }
        // NaN propagates through arithmetic and compares unequal to itself, so callers must test
        // for it with Double.isNaN.
        return Double.NaN;
    }

    public double convertToVolt(double inputValue) {
        switch (this) {

            case volt:
                return inputValue;
            case milliVolt:
                return inputValue / 1000;
        }
        return Double.NaN;
    }

    public double convertToMeters(double inputValue) {
        switch (this) {
            case meter:
                return inputValue;
            case feet:
                // 10 ft gives about 3.048 m.
                return inputValue / 3.28084;
            case kilometer:
                return inputValue * 1000;
            case miles:
                return inputValue * 1609.34;
        }

        return Double.NaN;
    }

    public double convertToKilometersPerHour(double inputValue) {
        switch (this) {
            case meter_per_hour:
                return inputValue / 1000;
            case km_per_hour:
                return inputValue;
            case miles_per_hour:
                // 10 mph gives 16.0934 km/h.
                return inputValue * 1.60934;
        }
        return Double.NaN;
    }

    public double convertToCelsius(double inputValue) {
        switch (this) {
            case celsius:
                return inputValue;
            case fahrenheit:
                // 212 °F gives (212 - 32) / 1.8 = 100 °C.
                return (inputValue - 32) / 1.8;
        }
        return Double.NaN;
    }
}
