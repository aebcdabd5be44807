/*
 * Holds the trip being shown, copied deeply through JSON, and exposes its per-point sample arrays
 * for the graph, each null while no trip is loaded.
 */
package com.valberex.architecture.component.events.model;

import android.content.Context;

import com.valberex.architecture.component.events.domain.Trip;
import com.valberex.architecture.component.shared.model.Model;

/**
 * The trip being shown, with its per-point samples for the graph.
 */
public class TripDetailModel extends Model<Trip> {

    @Override
    protected Trip clone(Trip data) {
        // The round trip gives a Trip that shares no objects with the stored one.
        return GSON.fromJson(GSON.toJson(data), Trip.class);
    }

    @Override
    protected Trip getInitialData() {
        return null;
    }

    public Double[] getHeights() {
        // Heights are read straight from the trip's field; the other sample arrays come from
        // Trip's getters, with the same null result when nothing is loaded.
        return isDataAvailable() ? getData().heights : null;
    }

    public Double[] getSpeeds() {
        return isDataAvailable() ? getData().getSpeeds() : null;
    }

    public Integer[] getSocs() {
        return isDataAvailable() ? getData().getSocs() : null;
    }

    public Double[] getTorques(Context context) {
        return isDataAvailable() ? getData().getTorques() : null;
    }

    public Double[] getCadences(Context context) {
        return isDataAvailable() ? getData().getCadences() : null;
    }
}
