// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation): progress on the current step.
package com.mapbox.navigation.base.trip.model;

import com.mapbox.api.directions.v5.models.LegStep;

public final class RouteStepProgress {
    private final LegStep step;
    private final int stepIndex;
    private final float distanceRemaining;

    public RouteStepProgress(LegStep step, int stepIndex, float distanceRemaining) {
        this.step = step;
        this.stepIndex = stepIndex;
        this.distanceRemaining = distanceRemaining;
    }

    public LegStep getStep() {
        return step;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public float getDistanceRemaining() {
        return distanceRemaining;
    }
}
