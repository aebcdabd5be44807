/*
 * Exposes vehicle configuration queries as a thin pass-through to the Bluetooth wrapper. Each
 * method forwards its arguments to one wrapper call and returns that result unchanged, so
 * behaviour, threading and errors all come from the wrapper. Most results are RxJava Observables,
 * while getNextValueForCharacteristic returns a plain long at once.
 */
package com.valberex.architecture.standinModels;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.shared.Metric;

import io.reactivex.Observable;

import java.util.List;

public class VehicleConfigModel
{
    /**
     * Must be set before any method is called, because each method dereferences it directly.
     */
    CMBTWrapper cmbtWrapper;
    private static final String STORAGE_KEY =
            "com.valberex.architecture.component.bluetooth.dataparser.model" +
                    ".VehicleConfigModel" + "" +
                    "" +
                    "" +
                    "" +
                    ".STORAGE_KEY_";

    public Observable<Boolean> hasMetadata()
    {
        return cmbtWrapper.hasMetadata();
    }

    public Observable<VehicleSettingsGroup[]> getSettings()
    {
        return cmbtWrapper.getSettings();
    }

    public Observable<Boolean> hasSettings()
    {
        return cmbtWrapper.hasSettings();
    }

    public Observable<Characteristic> getCharacteristicByMetric(Metric range)
    {
        return cmbtWrapper.getCharacteristicByMetric(range);
    }

    public Observable<Boolean> hasCharacteristicWithMetric(Metric range)
    {
        return cmbtWrapper.hasMetric(range);
    }

    /**
     * The value passes through as a boxed Double, so a null reaches the wrapper unchanged.
     */
    public Observable<State> getMetricStateForValue(Metric assist_level, Double value)
    {
        return cmbtWrapper.getMetricStateForValue(assist_level, value);
    }

    public long getNextValueForCharacteristic(Characteristic characteristic, long currentValue)
    {
        return cmbtWrapper.getNextValueForCharacteristic(characteristic, currentValue);
    }

    public Observable<Boolean> hasDiagnostics()
    {
        return cmbtWrapper.hasDiagnostics();
    }

    /**
     * Returns the same Boolean stream as hasSettings; the setting groups themselves come from
     * getSettings.
     */
    public Observable<Boolean> getVehicleSettings()
    {
        return cmbtWrapper.hasSettings();
    }

    public Observable<Metadata[]> getMetadata()
    {
        return cmbtWrapper.getAllMetadata();
    }

    public Observable<List<Characteristic>> getCharacteristics()
    {
        return cmbtWrapper.getAllCharacteristics();
    }
}
