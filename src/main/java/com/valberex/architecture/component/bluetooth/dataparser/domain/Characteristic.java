/*
 * Describes one characteristic as a metric with a unit, a multiplyer and an optional set of
 * discrete states. These sit on top of the characteristic info and the read and write parse info
 * that BluetoothCharacteristic holds. Every field declared here can be replaced after construction
 * through its setter, so instances are not fixed once built.
 */
package com.valberex.architecture.component.bluetooth.dataparser.domain;

import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.registry.domain.RegistryDataParseInfo;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.unitprinter.Unit;

public class Characteristic extends BluetoothCharacteristic{

    private Metric metric;
    private Unit unit;
    private double multiplyer;
    /**
     * Each State pairs a raw long value with name and image resource strings.
     */
    private State[] states;

    public Characteristic(Metric metric, Unit unit, double multiplyer, State[] states, RegistryDataParseInfo dataParseInfoRead,
                          RegistryDataParseInfo dataParseInfoWrite, BluetoothCharacteristicInfo information) {
        super(information, dataParseInfoWrite, dataParseInfoRead);
        this.metric = metric;
        this.unit = unit;
        this.multiplyer = multiplyer;
        this.states = states;
    }

    public Metric getMetric() {
        return metric;
    }

    public Unit getUnit() {
        return unit;
    }

    public double getMultiplyer() {
        return multiplyer;
    }

    public State[] getStates() {
        return states;
    }

    public void setMetric(Metric metric) {
        this.metric = metric;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setMultiplyer(double multiplyer) {
        this.multiplyer = multiplyer;
    }

    public void setStates(State[] states) {
        this.states = states;
    }
}
