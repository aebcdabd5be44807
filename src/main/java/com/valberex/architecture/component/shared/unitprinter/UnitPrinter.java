/*
 * Turns raw readings into display strings and unit labels for one measurement system. Speed,
 * temperature, and long and short distance go through abstract convert hooks that subclasses
 * implement, then through printFormattedString. Voltage, current, power, percentage, capacity and
 * torque are printed as given, with fixed labels. convertToLocalizedValue and printLocalizedUnit
 * switch on the same groups of Unit constants, so a converted value and its label come from the
 * same hook family.
 */
package com.valberex.architecture.component.shared.unitprinter;

@SuppressWarnings("unused")
public abstract class UnitPrinter {
    /**
     * Selects the printf precision that printFormattedString uses: zero, one or two decimals.
     */
    public enum DecimalPoints {
        NONE, ONE, TWO
    }

    /**
     * The precision is fixed at one decimal here; the int overload below takes the precision as a
     * parameter.
     */
    public String printLongDistance(double value) {
        return printFormattedString(convertLongDistance(value), DecimalPoints.ONE);
    }

    protected abstract Double convertLongDistance(double value);

    public abstract String printLongDistanceUnit();

    public String printLongDistance(int value, DecimalPoints decimalPoints) {
        return printFormattedString(convertLongDistance(value), decimalPoints);
    }

    public abstract Double convertShortDistance(double value);

    public String printShortDistance(int value, DecimalPoints decimalPoints) {
        return printFormattedString(convertShortDistance(value), decimalPoints);
    }

    public String printShortDistance(int value) {
        return printFormattedString(convertShortDistance(value), DecimalPoints.ONE);
    }

    public abstract String printShortDistanceUnit();

    public String printSpeed(double value) {
        return printSpeed(value, DecimalPoints.ONE);
    }

    protected abstract Double convertSpeed(double value);

    public abstract String printSpeedUnit();

    public String printSpeed(double value, DecimalPoints decimalPoints) {
        return printFormattedString(convertSpeed(value), decimalPoints);
    }

    /**
     * %.0f rounds half up, so 2.5 prints as 3.
     */
    public String printInteger(double value) {
        return printFormattedString(value, DecimalPoints.NONE);
    }

    public String printIntegerUnit() {
        return "";
    }

    public String printTemperature(double value) {
        return printFormattedString(convertTemperature(value), DecimalPoints.ONE);
    }

    protected abstract Double convertTemperature(double value);

    public abstract String printTemperatureUnit();

    public String printTemperature(double value, DecimalPoints decimalPoints) {
        return printFormattedString(convertTemperature(value), decimalPoints);
    }

    public String printVoltage(double value) {
        return printFormattedString(value, DecimalPoints.ONE);
    }

    public String printVoltageUnit() {
        return "V";
    }

    public String printCurrent(double value) {
        return printFormattedString(value, DecimalPoints.ONE);
    }

    public String printCurrentUnit() {
        return "A";
    }

    public String printPower(double value) {
        return printFormattedString(value, DecimalPoints.NONE);
    }

    public String printPowerUnit() {
        return "W";
    }

    public String printPercentage(double value) {
        return printFormattedString(value, DecimalPoints.NONE);
    }

    public String printPercentageUnit() {
        return "%";
    }

    public String printRemainingCapacity(double value) {
        return printFormattedString(value, DecimalPoints.ONE);
    }

    public String printRemainingCapacityUnit() {
        return "mAh";
    }

    public String printTorque(double value) {
        return printFormattedString(value, DecimalPoints.ONE);
    }

    public String printTorqueUnit() {
        return "Nm";
    }

    public String printCadenceUnit() {
        return "RPM";
    }

    public abstract String printTime();

    public String printDurationUnit() {
        return "";
    }

    /**
     * Integer division truncates at each step. For example, 3,725,999 ms gives 3725 s, 62 min and
     * 1 h, printed as 1:02:05. Hours are not wrapped at 24.
     */
    public String printDuration(int milliseconds) {
        int seconds = milliseconds / 1000;
        // seconds / 60 is already integer division, so Math.floor changes nothing here.
        int minutes = (int) Math.floor(seconds / 60);
        int hours = (int) Math.floor(minutes / 60);
        int minutesRemainder = minutes - (hours * 60);
        int secondsRemainder = seconds - minutes * 60;
        return String.format("%d:%02d:%02d", hours, minutesRemainder, secondsRemainder);
    }

    /**
     * String.format uses the default locale, so the decimal separator can be a comma. A null
     * decimalPoints throws NullPointerException at the switch, and no constant reaches the final
     * null.
     */
    protected String printFormattedString(double value, DecimalPoints decimalPoints) {
        switch (decimalPoints) {
            case NONE:
                return String.format("%.0f", value);
            case ONE:
                return String.format("%.1f", value);
            case TWO:
                return String.format("%.2f", value);
        }
        return null;
    }

    /**
     * Sends the input through the hook for its unit's kind and rounds the result with Math.round,
     * converting the long to a double on the way. With ImperialUnitPrinter, for example, meter 100
     * becomes round(328.08) = 328. Constants of other kinds return inputValue unchanged.
     */
    public long convertToLocalizedValue(long inputValue, Unit originalUnit) {
        // Use only for convertable units
        switch (originalUnit) {
            case meter:
            case feet:
                return Math.round(convertShortDistance(inputValue));
            case kilometer:
            case miles:
                return Math.round(convertLongDistance(inputValue));
            case meter_per_hour:
            case miles_per_hour:
            case km_per_hour:
                return Math.round(convertSpeed(inputValue));
            case celsius:
            case fahrenheit:
                return Math.round(convertTemperature(inputValue));
            default:
                return inputValue;
        }
    }

    /**
     * Uses the same grouping as convertToLocalizedValue for the converted kinds and fixed labels
     * for the rest. milliVolt has no case and returns null, and milliseconds and integer return
     * empty labels.
     */
    public String printLocalizedUnit(Unit originalUnit) {
        switch (originalUnit) {
            case meter:
            case feet:
                return printShortDistanceUnit();
            case kilometer:
            case miles:
                return printLongDistanceUnit();
            case meter_per_hour:
            case miles_per_hour:
            case km_per_hour:
                return printSpeedUnit();
            case celsius:
            case fahrenheit:
                return printTemperatureUnit();
            case volt:
                return printVoltageUnit();
            case watt:
                return printPowerUnit();
            case percent:
                return printPercentageUnit();
            case milliseconds:
                return printDurationUnit();
            case ampere:
                return printCurrentUnit();
            case integer:
                return printIntegerUnit();
            case milli_ampere_hour:
                return printRemainingCapacityUnit();
            case round_per_minute:
                return printCadenceUnit();
            case newton_meter:
                return printTorqueUnit();
            default:
                return null;
        }
    }
}
