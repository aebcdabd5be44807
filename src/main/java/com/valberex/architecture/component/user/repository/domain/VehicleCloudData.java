package com.valberex.architecture.component.user.repository.domain;

/**
 * What the cloud last heard from the vehicle (its "data" link), such as the state of charge.
 */
public class VehicleCloudData {

    public static class Value {
        private Double value;
        private long timestamp;

        public Double getValue() {
            return value;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private Value stateOfCharge;

    public Value getStateOfCharge() {
        return stateOfCharge;
    }
}
