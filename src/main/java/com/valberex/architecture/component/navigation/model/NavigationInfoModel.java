/*
 * Holds the latest progress snapshot of a running navigation as a shared Model value. The value is
 * an immutable Entity with the fraction to the next advice, the time left and two distances.
 * Writers build an Entity through its public constructor in seconds, and readers get the converted
 * milliseconds back.
 */
package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Progress of the running navigation; null until the first progress update.
 */
public class NavigationInfoModel extends Model<NavigationInfoModel.Entity> {

    public static class Entity {
        private final float percentageToNextAdvice;
        private final long timeToDestination;
        private final int distanceToDestination;
        private final int distanceToNextAdvice;

        /**
         * The navigation gives the time left in seconds; it is kept in milliseconds, as its readers
         * (notification and dashboard ETA) take it.
         */
        public Entity(float percentageToNextAdvice, int secondsToDestination, int distanceToDestination, int distanceToNextAdvice) {
            // The 1000L literal makes the product long before multiplying, so large second counts
            // cannot overflow int; for example 3600 s is stored as 3,600,000 ms.
            this(percentageToNextAdvice, secondsToDestination * 1000L, distanceToDestination, distanceToNextAdvice);
        }

        /**
         * Takes milliseconds as they are; because it is private, outside code can only pass
         * seconds.
         */
        private Entity(float percentageToNextAdvice, long timeToDestination, int distanceToDestination, int distanceToNextAdvice) {
            this.percentageToNextAdvice = percentageToNextAdvice;
            this.timeToDestination = timeToDestination;
            this.distanceToDestination = distanceToDestination;
            this.distanceToNextAdvice = distanceToNextAdvice;
        }

        public float getPercentageToNextAdvice() {
            return percentageToNextAdvice;
        }

        /** Milliseconds. */
        public long getTimeToDestination() {
            return timeToDestination;
        }

        /** Metres. */
        public int getDistanceToDestination() {
            return distanceToDestination;
        }

        /** Metres. */
        public int getDistanceToNextAdvice() {
            return distanceToNextAdvice;
        }
    }

    @Override
    protected Entity clone(Entity data) {
        // Copies through the private constructor because timeToDestination is already in
        // milliseconds; the public constructor would multiply it by 1000 a second time.
        return new Entity(data.percentageToNextAdvice, data.timeToDestination, data.distanceToDestination, data.distanceToNextAdvice);
    }

    @Override
    protected Entity getInitialData() {
        return null;
    }
}
