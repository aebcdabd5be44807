/*
 * Plain mutable holder for navigation figures: next sunrise and sunset as longs, a night flag,
 * time and distance to destination as ints, and progress toward the next advice as a float. No
 * field is derived from another and no setter checks its input, so night is stored independently
 * of the sunrise and sunset values.
 */
package com.valberex.architecture.component.navigation.domain;

public class NavigationInfo {

    private long nextSunrise;
    private long nextSunset;
    private boolean night;
    private int timeToDestination;
    private int distanceToDestination;
    /**
     * Stored exactly as given with no range enforced, so its scale is whatever the writer uses.
     */
    private float percentageToNextAdvice;

    public long getNextSunrise() {
        return nextSunrise;
    }

    public void setNextSunrise(long nextSunrise) {
        this.nextSunrise = nextSunrise;
    }

    public long getNextSunset() {
        return nextSunset;
    }

    public void setNextSunset(long nextSunset) {
        this.nextSunset = nextSunset;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public int getTimeToDestination() {
        return timeToDestination;
    }

    public void setTimeToDestination(int timeToDestination) {
        this.timeToDestination = timeToDestination;
    }

    public int getDistanceToDestination() {
        return distanceToDestination;
    }

    public void setDistanceToDestination(int distanceToDestination) {
        this.distanceToDestination = distanceToDestination;
    }

    public float getPercentageToNextAdvice() {
        return percentageToNextAdvice;
    }

    public void setPercentageToNextAdvice(float percentageToNextAdvice) {
        this.percentageToNextAdvice = percentageToNextAdvice;
    }
}
