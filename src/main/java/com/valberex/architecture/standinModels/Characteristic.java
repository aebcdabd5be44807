package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.shared.Metric;

/**
 * A bike characteristic as the app sees it: its name, the named states it can take, its unit and
 * metric, and whether the app may write it.
 */
public class Characteristic {

    private final String name;
    private final State[] states;
    private final Unit unit;
    private final Metric metric;
    private final boolean writable;

    public Characteristic(String name, State[] states, Unit unit, Metric metric, boolean writable) {
        this.name = name;
        this.states = states;
        this.unit = unit;
        this.metric = metric;
        this.writable = writable;
    }

    public String getName() {
        return name;
    }

    public State[] getStates() {
        return states;
    }

    public Unit getUnit() {
        return unit;
    }

    public Metric getMetric() {
        return metric;
    }

    public boolean isWritable() {
        return writable;
    }
}
