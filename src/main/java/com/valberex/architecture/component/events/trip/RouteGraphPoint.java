/*
 * Immutable value describing one point picked on the trip graph: its position, optional
 * state-of-charge, speed, torque and cadence samples, and a height that is always present.
 */
package com.valberex.architecture.component.events.trip;

import com.valberex.architecture.component.shared.LatLng;

/**
 * One point of a trip picked on the trip graph, with the samples recorded there (each may be
 * missing).
 */
public class RouteGraphPoint {

    private final LatLng latLng;
    /**
     * The samples are boxed Numbers so that a missing one can be null; height is a primitive int,
     * so it always has a value.
     */
    private final Number soc;
    private final Number speed;
    private final Number torque;
    private final Number cadence;
    private final int heightInMeters;

    /**
     * Every value is stored exactly as passed, with no checks and no unit conversion.
     */
    public RouteGraphPoint(LatLng latLng, Number soc, Number speed, Number torque, Number cadence, int heightInMeters) {
        this.latLng = latLng;
        this.soc = soc;
        this.speed = speed;
        this.torque = torque;
        this.cadence = cadence;
        this.heightInMeters = heightInMeters;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Number getSoc() {
        return soc;
    }

    public Number getSpeed() {
        return speed;
    }

    public Number getTorque() {
        return torque;
    }

    public Number getCadence() {
        return cadence;
    }

    public int getHeightInMeters() {
        return heightInMeters;
    }
}
