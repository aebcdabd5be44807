/*
 * Holds a saved trip's route, its per-point sample arrays and its totals, all read through
 * getters. The boxed fields can be null, while the primitive ones default to zero.
 */
package com.valberex.architecture.component.events.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * A saved trip as the backend describes it: the route (encoded polyline), per-point samples in step
 * with the polyline's points, and the trip's totals.
 */
public class Trip extends BaseDomain {

    private String polyline;
    /**
     * This field is public with no getter. It starts as an empty array, whereas the other sample
     * arrays start null.
     */
    public Double[] heights = new Double[0];
    private Double[] speeds;
    private Integer[] socs;
    private Double[] torques;
    private Double[] cadences;
    private int duration;
    /**
     * This field is boxed, so the Number getters for distance, ascent, descent and the altitudes
     * return null when no value was set.
     */
    private Double distance;
    private double avgSpeed;
    private double maxSpeed;
    private Double totalAscent;
    private Double totalDescent;
    private Double maxAltitude;
    private Double minAltitude;
    private double avgTorque;
    private double batConsumption;
    private double calBurned;
    private double avgCadence;
    private double tripEconomy;
    private double co2Saved;

    public String getPolyline() {
        return polyline;
    }

    /**
     * The array getters return the stored arrays themselves, so changing a returned array changes
     * this trip.
     */
    public Double[] getSpeeds() {
        return speeds;
    }

    public Integer[] getSocs() {
        return socs;
    }

    public Double[] getTorques() {
        return torques;
    }

    public Double[] getCadences() {
        return cadences;
    }

    /**
     * Returns the duration field as stored, with no unit conversion here.
     */
    public int getDurationInMillis() {
        return duration;
    }

    public Number getDistanceInMeters() {
        return distance;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public Number getTotalAscent() {
        return totalAscent;
    }

    public Number getTotalDescent() {
        return totalDescent;
    }

    public Number getMaxAltitude() {
        return maxAltitude;
    }

    public Number getMinAltitude() {
        return minAltitude;
    }

    /**
     * These primitive totals return 0.0 when no value was set.
     */
    public double avgTorque() {
        return avgTorque;
    }

    public double batConsumption() {
        return batConsumption;
    }

    public double calBurned() {
        return calBurned;
    }

    public double avgCadence() {
        return avgCadence;
    }

    public double tripEconomy() {
        return tripEconomy;
    }

    public double co2Saved() {
        return co2Saved;
    }
}
