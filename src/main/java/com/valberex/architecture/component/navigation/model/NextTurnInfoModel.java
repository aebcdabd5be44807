/*
 * Holds the description of the next maneuver (turn angle, street name, roundabout data, maneuver
 * view type and modifier, driving side) as a model value. clone makes a field-by-field copy, and
 * the initial value is null until data is set.
 */
package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

public class NextTurnInfoModel extends Model<NextTurnInfoModel.Entity> {

    public static class Entity {
        public final int turnDegrees;
        private final String nextStreetName;
        /**
         * This default is always overwritten, because the only constructor assigns
         * roundaboutNumber.
         */
        private int roundaboutNumber = 0;
        public String maneuverViewType;
        public String maneuverViewModifier;
        public double roundaboutAngle;
        public String drivingSide;

        public Entity(
                int turnDegrees,
                int roundaboutNumber,
                String nextStreetName,
                String maneuverViewType,
                String maneuverViewModifier,
                double roundaboutAngle,
                String drivingSide) {
            this.turnDegrees = turnDegrees;
            this.nextStreetName = nextStreetName;
            this.maneuverViewType = maneuverViewType;
            this.maneuverViewModifier = maneuverViewModifier;
            this.roundaboutAngle = roundaboutAngle;
            this.drivingSide = drivingSide;
            this.roundaboutNumber = roundaboutNumber;
        }

        public String getNextStreetName() {
            return nextStreetName;
        }

        public int getRoundaboutNumber() {
            return roundaboutNumber;
        }
    }


    /**
     * Copies every field into a new Entity. The constructor takes roundaboutNumber before
     * nextStreetName, which is the reverse of the field order.
     */
    @Override
    protected Entity clone(Entity data) {
        return new Entity(data.turnDegrees,
                data.getRoundaboutNumber(),
                data.getNextStreetName(),
                data.maneuverViewType,
                data.maneuverViewModifier,
                data.roundaboutAngle,
                data.drivingSide
        );
    }

    /**
     * null means no next-turn data exists until a value is set.
     */
    @Override
    protected NextTurnInfoModel.Entity getInitialData() {
        return null;
    }
}
