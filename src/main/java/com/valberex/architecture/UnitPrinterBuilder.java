/*
 * Builds a UnitPrinter from the user's UnitSet by choosing one temperature strategy, one
 * speed/distance strategy and one clock format, then leaves formatting to that printer.
 * UnitPrinter sends each conversion and each unit label for those three kinds to the chosen
 * strategy. It formats every number with the device's default locale and a fixed number of
 * decimals. Other quantities such as voltage, power or torque are printed as given, with fixed
 * labels. The builder is meant to be used by calling setUnits (optional), then build; each build
 * returns a new printer holding new strategy objects.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.standinModels.Unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnitPrinterBuilder {

    /**
     * Starts with a new UnitSet so build() has something to read even if setUnits is never called.
     * Passing null to setUnits makes build() throw NullPointerException when it reads
     * units.tempUnit.
     */
    private UnitSet units = new UnitSet();

    public UnitPrinterBuilder setUnits(UnitSet units)
    {
        this.units = units;
        return this;
    }

    public UnitPrinter build()
    {
        // Any tempUnit other than TEMP_FAHRENHEIT gives Celsius, and any speedUnit other than
        // SPEED_MPH gives km/h. The 12-hour clock is picked by the temperature setting, not the
        // speed setting, so Fahrenheit always comes with the US time format.
        return new UnitPrinter(
                units.tempUnit == UnitSet.TEMP_FAHRENHEIT ? new FTempUnitPrinter() : new CTempUnitPrinter(),
                units.speedUnit == UnitSet.SPEED_MPH ? new mphDistancePrinter() : new kmhDistancePrinter(),
                units.tempUnit == UnitSet.TEMP_FAHRENHEIT ? new USUnitPrinter() : new EuropeTimeFormat()
        );
    }

    /**
     * Number of digits after the decimal point used by printFormattedString: 0, 1 or 2.
     */
    public enum DecimalPoints {
        NONE, ONE, TWO
    }



    /**
     * Inputs are taken to be Celsius already, so conversion returns the value unchanged.
     */
    public class CTempUnitPrinter implements TempUnitPrint {
        public Double convertTemperature(double inputValue) {
            return inputValue;
        }

        public String printTemperatureUnit() {return "°C";}
    }

    public class FTempUnitPrinter implements TempUnitPrint {

        public Double convertTemperature(double inputValue) {
            // Celsius to Fahrenheit, e.g. 20 °C gives 20 * 1.8 + 32 = 68 °F.
            final double newValue = inputValue * 1.8 + 32;
            return newValue;
        }

        public String printTemperatureUnit() {return "°F";}
    }

    public class USUnitPrinter implements TimeUnitPrinter{
        /**
         * 12-hour clock with an AM/PM marker and no leading zero on the hour, e.g. 3:07:09 PM;
         * each call formats the current time.
         */
        private final SimpleDateFormat SDF = new SimpleDateFormat("h:mm:ss aaa");
        public String printTime() {
            return SDF.format(new Date());
        }

    }

    public class EuropeTimeFormat implements TimeUnitPrinter{
        /**
         * 24-hour clock with a zero-padded hour, e.g. 15:07:09.
         */
        private final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss");
        public String printTime() {
            return SDF.format(new Date());
        }
    }




    public class mphDistancePrinter implements SpeedDistanceUnitPrinter{
        public Double convertSpeed(double inputValue) {
            // km/h to mph, e.g. 100 km/h gives 62.1371 mph.
            final double newValue = inputValue * 0.621371;
            return newValue;
        }

        public Double convertLongDistance(double inputValue) {
            // Meters to miles, e.g. 1000 m gives 0.621371192 mi.
            final double newValue = inputValue * 0.000621371192;
            return newValue;
        }

        public Double convertShortDistance(double inputValue) {
            // Meters to feet, e.g. 3 m / 0.3048 gives about 9.84 ft.
            double newValue = inputValue / 0.3048;
            return newValue;
        }

        public String printLongDistanceUnit(){
            return "mi";
        }

        public String printShortDistanceUnit(){
            return "ft";
        }

        public String printSpeedUnit(){
            return "mph";
        }

    }

    public class kmhDistancePrinter implements SpeedDistanceUnitPrinter{

        /**
         * Speeds arrive in km/h, so no conversion is needed here.
         */
        public Double convertSpeed(double inputValue) {
            return inputValue;
        }

        public Double convertLongDistance(double inputValue) {
            // Meters to kilometers, e.g. 2500 m gives 2.5 km.
            double newValue = inputValue / 1000;
            return newValue;
        }

        public Double convertShortDistance(double inputValue) {
            return inputValue;
        }

        public String printLongDistanceUnit(){
            return "km";
        }

        public String printShortDistanceUnit(){
            return "m";
        }

        public String printSpeedUnit(){
            return "km/h";
        }

    }

    //Below can be used to define methods for conversion between units
    public class UnitPrinter {
        /**
         * The three strategies are fixed at construction, so a printer reflects the UnitSet as it
         * was when build() ran; changing the settings later needs a new build.
         */
        private final TempUnitPrint tempUnitPrint;
        private final SpeedDistanceUnitPrinter distanceUnitPrinter;
        private final TimeUnitPrinter timeUnitPrinter;

        public UnitPrinter(TempUnitPrint tempUnitPrint,
                           SpeedDistanceUnitPrinter distanceUnitPrinter,
                           TimeUnitPrinter timeUnitPrinter) {
            this.tempUnitPrint = tempUnitPrint;
            this.distanceUnitPrinter = distanceUnitPrinter;
            this.timeUnitPrinter = timeUnitPrinter;
        }

        public String printShortDistanceUnit(){ return distanceUnitPrinter.printShortDistanceUnit(); }
        public String printLongDistanceUnit(){
            return distanceUnitPrinter.printLongDistanceUnit();
        }
        public String printSpeedUnit(){
            return distanceUnitPrinter.printSpeedUnit();
        }
        public String printTemperatureUnit(){
            return tempUnitPrint.printTemperatureUnit();
        }
        public String printTime(){
            return timeUnitPrinter.printTime();
        }

        /**
         * Default of one decimal, e.g. 2500 m with the km/h strategy prints "2.5" and with the mph
         * strategy prints "1.6".
         */
        public String printLongDistance(double meters){
            return printFormattedString(convertLongDistance(meters), DecimalPoints.ONE);
        }

        /**
         * The int is widened to double, so this prints the same value as the double overload, just
         * with a chosen precision.
         */
        public String printLongDistance(final int value, DecimalPoints decimalPoints){
            return printFormattedString(convertLongDistance(value), decimalPoints);
        }

        public String printShortDistance(final int value, final DecimalPoints decimalPoints) {
            return printFormattedString(convertShortDistance(value), decimalPoints);
        }

        public String printShortDistance(final int value) {
            return printFormattedString(convertShortDistance(value), DecimalPoints.ONE);
        }

        public String printSpeed(double value){
            return printSpeed(value, DecimalPoints.ONE);
        }

        private String printSpeed(double value, DecimalPoints decimalPoints){
            return printFormattedString(convertSpeed(value), decimalPoints);
        }

        /**
         * %.0f rounds half up instead of truncating, e.g. 2.5 prints "3" and 2.4 prints "2".
         */
        public String printInteger(double value){
            return printFormattedString(value, DecimalPoints.NONE);
        }

        public String printTemperature(double value){
            return printFormattedString(convertTemperature(value), DecimalPoints.ONE);
        }

        public String printTemperature(double value, DecimalPoints decimalPoints){
            return printFormattedString(convertTemperature(value), decimalPoints);
        }

        public String printVoltage(double value){return printFormattedString(value, DecimalPoints.ONE);}

        public String printCurrent(double value){return printFormattedString(value, DecimalPoints.ONE);}

        public String printPower(double value){return printFormattedString(value, DecimalPoints.NONE);}

        public String printPercentage(double value){return printFormattedString(value, DecimalPoints.NONE);}

        public String printRemainingCapacity(double value){return printFormattedString(value, DecimalPoints.ONE);}

        public String printTorque(double value){return printFormattedString(value, DecimalPoints.ONE);}

        /**
         * Splits milliseconds into h:mm:ss, with the sub-second part dropped by integer division.
         * For example, 3,725,000 ms gives 3725 s, 62 min and 1 h, so it prints "1:02:05". Hours
         * are neither padded nor capped, so 100 hours prints "100:00:00".
         */
        public String printDuration(int durationInMs){
            int mTotalSeconds = durationInMs /1000;
            int mTotalMinutes = (int) Math.floor((float)mTotalSeconds /60f);
            int mTotalHours = (int)Math.floor((float)mTotalMinutes / 60f);
            return String.format(Locale.getDefault(), "%d:%02d:%02d",mTotalHours,mTotalMinutes - (mTotalHours * 60), mTotalSeconds - (mTotalMinutes * 60));
        }

        public String printBatteryConsumption(double batConsumption){return printFormattedString(batConsumption, DecimalPoints.ONE);}

        public String printCalsBurned(double calBurned){return printFormattedString(calBurned, DecimalPoints.ONE);}

        public String printAvgCadence(double avgCadence){return printFormattedString(avgCadence, DecimalPoints.ONE);}

        public String printTripEconomy(double tripEconomy){return printFormattedString(tripEconomy, DecimalPoints.ONE);}

        public String printCo2Saved(double co2Saved){return printFormattedString(co2Saved, DecimalPoints.ONE);}


        public Double convertSpeed(double inputValue){
            return distanceUnitPrinter.convertSpeed(inputValue);
        }
        public Double convertLongDistance(double inputMeters){
            return distanceUnitPrinter.convertLongDistance(inputMeters);
        }
        public Double convertShortDistance(double inputMeters){
            return distanceUnitPrinter.convertShortDistance(inputMeters);
        }
        public Double convertTemperature(double inputCelsius){
            return tempUnitPrint.convertTemperature(inputCelsius);
        }

        /**
         * Formatting uses the default locale, so the decimal separator follows the device, e.g.
         * 2.5 with ONE prints "2,5" under a German locale.
         */
        private String printFormattedString(double value, DecimalPoints decimalPoints){
            switch (decimalPoints){
                case NONE:
                    return String.format(Locale.getDefault(), "%.0f", value);
                case ONE:
                    return String.format(Locale.getDefault(), "%.1f", value);
                case TWO:
                    return String.format(Locale.getDefault(), "%.2f", value);
                default:
                    return null;
            }
        }

        /**
         * Each group of cases picks one conversion, whichever unit in the group is named. That
         * conversion reads the value as meters for short and long distance, km/h for speed and °C
         * for temperature, then rounds to the nearest long. For example, kilometer with 1609 under
         * the mph strategy gives round(0.9998) = 1. milliseconds and any other unlisted unit fall
         * to default and come back unchanged.
         */
        public long convertToLocalizedValue(long value, Unit inputUnit) {
            switch (inputUnit) {
                case meter:
                case feet:
                    return Math.round(convertShortDistance(value));
                case kilometer:
                case miles:
                    return Math.round(convertLongDistance(value));
                case meter_per_hour:
                case miles_per_hour:
                case km_per_hour:
                    return Math.round(convertSpeed(value));
                case celsius:
                case fahrenheit:
                    return Math.round(convertTemperature(value));
                // Units without a conversion keep their value.
                case volt:
                case percent:
                case watt:
                case round_per_minute:
                case newton_meter:
                case ampere:
                case integer:
                case milli_ampere_hour:
                case rpm:
                default:
                    return value;
            }
        }

        /**
         * Any unit not listed returns null, so callers must handle a null label. milliseconds and
         * integer return an empty label, so the number is shown without a unit.
         */
        public String printLocalizedUnit(Unit inputUnit){
            switch (inputUnit) {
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
                case percent:
                    return printPercentageUnit();
                case watt:
                    return printPowerUnit();
                case round_per_minute:
                case rpm:
                    return printCadenceUnit();
                case newton_meter:
                    return printTorqueUnit();
                case ampere:
                    return printCurrentUnit();
                case integer:
                    return printIntegerUnit();
                case milli_ampere_hour:
                    return printRemainingCapacityUnit();
                case milliseconds:
                    return printDurationUnit();

                default:
                    return null;
            }
        }

        /**
         * These labels do not depend on the UnitSet, e.g. printEconomyUnit gives "Wh/km" even when
         * the mph strategy is active.
         */
        public String printKCalUnit() {return "kCal";}

        public String printVoltageUnit() {return "V";}

        public String printPercentageUnit() {return "%";}

        public String printCurrentUnit() {return "A";}

        private String printDurationUnit() {return "";}

        public String printEconomyUnit(){return "Wh/km";}

        public String printCadenceUnit(){return "RPM";}

        public String printCo2Unit() {return "kg";}

        public String printTorqueUnit(){return "Nm";}

        public String printPowerUnit(){return "W";}

        public String printIntegerUnit() {return "";}

        public String printRemainingCapacityUnit() {return "mAh";}

        public String printSocUnits() {return "%";}
    }


    /**
     * Temperature strategy; convertTemperature takes Celsius and returns the value in the unit
     * that printTemperatureUnit names.
     */
    public interface TempUnitPrint {

        String printTemperatureUnit();

        Double convertTemperature(double inputValue);
    }

    /**
     * Speed and distance strategy; inputs are km/h for speed and meters for both distances, and
     * outputs are in the units the matching print method names.
     */
    public interface SpeedDistanceUnitPrinter {

        String printLongDistanceUnit();

        String printShortDistanceUnit();

        String printSpeedUnit();

        Double convertSpeed(double inputValue);

        Double convertLongDistance(double inputMeters);

        Double convertShortDistance(double inputMeters);

    }

    /**
     * Produces the current wall-clock time as text in the chosen format.
     */
    public interface TimeUnitPrinter{
        String printTime();
    }


}
