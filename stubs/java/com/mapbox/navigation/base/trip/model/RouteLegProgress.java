// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation): progress on the current leg.
package com.mapbox.navigation.base.trip.model;

public final class RouteLegProgress {
    private final int legIndex;
    private final RouteStepProgress currentStepProgress;

    public RouteLegProgress(int legIndex, RouteStepProgress currentStepProgress) {
        this.legIndex = legIndex;
        this.currentStepProgress = currentStepProgress;
    }

    public int getLegIndex() {
        return legIndex;
    }

    public RouteStepProgress getCurrentStepProgress() {
        return currentStepProgress;
    }
}
