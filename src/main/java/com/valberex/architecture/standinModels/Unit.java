/*
 * Lists measurement units and converts a value in the receiving unit to a base unit: amperes,
 * volts, meters, km/h or Celsius. A unit with no conversion to the requested base gives NaN rather
 * than an exception.
 */
package com.valberex.architecture.standinModels;

public enum Unit
{
    volt,
    milliVolt,
    watt,
    percent,

    meter,
    feet,
    kilometer,
    miles,

    miles_per_hour,
    km_per_hour,
    meter_per_hour,

    milliseconds,

    celsius,
    fahrenheit,

    ampere,
    integer,
    milli_ampere_hour,

    round_per_minute,
    rpm,

    Nm,
    newton_meter,

    ;

    public double convertToAmpere(double value)
    {
        switch (this)
        {

            case ampere:
                return value;
        }
        // Only ampere converts here; milli_ampere_hour and every other unit give NaN.
        return Double.NaN;
    }

    public double convertToVolt(double value)
    {
        switch (this)
        {
            case volt:
                return value;
            case milliVolt:
                return value / 1000;
        }
        return Double.NaN;
    }

    public double convertToMeters(double value)
    {
        switch (this)
        {
            case meter:
                return value;
            case feet:
                // For example, 1000 feet / 3.28084 gives about 304.8 meters.
                return value / 3.28084;
            case kilometer:
                return value * 1000;
            case miles:
                return value * 1609.34;
        }
        return Double.NaN;
    }

    public double convertToKilometersPerHour(double value)
    {
        switch (this)
        {
            case meter_per_hour:
                // For example, 5000 meter_per_hour divided by 1000 gives 5 km/h.
                return value / 1000;
            case km_per_hour:
                return value;
            case miles_per_hour:
                return value * 1.60934;
        }
        return Double.NaN;
    }

    public double convertToCelsius(double temperature)
    {
        switch (this)
        {
            case celsius:
                return temperature;
            case fahrenheit:
                // For example, 212 °F gives (212 − 32) / 1.8 = 100 °C.
                return (temperature - 32) / 1.8;
        }

        return Double.NaN;
    }
    
}
