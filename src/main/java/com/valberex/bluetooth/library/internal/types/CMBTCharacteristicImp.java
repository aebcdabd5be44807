/*
 * Models a module characteristic built from a server Characteristic model: it copies the read and
 * write parse info, unit, multiplier and metric into the PropertyImp fields and wraps each server
 * State in a nested ValbeRexStateImp. The numeric value is held and updated by PropertyImp, and
 * getCurrentState maps that value onto one of the wrapped states by exact equality. The name also
 * serves as the unique id, so equals and hashCode from PropertyImp compare characteristics by
 * name.
 */
package com.valberex.bluetooth.library.internal.types;

import com.valberex.bluetooth.library.CMBTCharacteristic;
import com.valberex.bluetooth.library.CMBTPropertyState;

import io.swagger.client.model.Characteristic;
import io.swagger.client.model.State;

import java.util.ArrayList;
import java.util.List;

public class CMBTCharacteristicImp extends PropertyImp implements CMBTCharacteristic {

    /**
     * Both constructors start this as an empty list, so hasStates and getCurrentState can iterate
     * it; only setAvailableStateImps can replace it with null.
     */
    private List<ValbeRexStateImp> availableStateImps;

    /**
     * Generate empty CMBTCharacteristicImp
     */
    public CMBTCharacteristicImp() {
        this.availableStateImps = new ArrayList<>();
    }

    /**
     * Generate CMBTCharacteristicImp from server data
     *
     * @param characteristic server model
     * @param moduleSerial   module serial
     */
    public CMBTCharacteristicImp(
            Characteristic characteristic,
            String moduleSerial) {
        availableStateImps = new ArrayList<>();

        setReadInfo(characteristic.getReadInfo());
        setWriteInfo(characteristic.getWriteInfo());
        setUnit(characteristic.getUnit());
        // The metric becomes the name, and through getUniqueId it is also the identity used by
        // equals and hashCode.
        name = characteristic.getMetric();
        setMultiplier(characteristic.getMultiplyer());
        this.moduleSerial = moduleSerial;

        final List<State> states = characteristic.getStates();
        // A null state list from the server leaves the list empty, so hasStates returns false and
        // getCurrentState always throws.
        if (states != null) {
            for (State state : states) {
                availableStateImps.add(new ValbeRexStateImp(state));
            }
        }
    }

    /**
     * getter available states existence
     *
     * @return true if has available states
     */
    @Override
    public boolean hasStates() {
        // Checks for null as well as empty, since setAvailableStateImps can store null.
        return (getAvailableStateImps() != null &&
                !getAvailableStateImps().isEmpty());
    }

    /**
     * Only delegates to PropertyImp.setValue and checks nothing against the states, so a value
     * with no matching state is accepted here and only fails later in getCurrentState.
     */
    @Override
    public void setValue(double value) {
        super.setValue(value);
    }

    /**
     * Return the state matching the current value
     *
     * @return Current state
     * @throws RuntimeException if no available state matches the current value
     */
    @Override
    public ValbeRexStateImp getCurrentState() throws RuntimeException {
        for (ValbeRexStateImp state : availableStateImps) {
            // Compares the double value exactly with the long state value: a value of 2.0 matches
            // state 2, while 2.5 matches no state.
            if (getValue() == state.getValue()) {
                return state;
            }
        }

        throw new RuntimeException("getCurrentState could not be found in available states : " + getValue());
    }

    /**
     * Return list of available states
     *
     * @return available state
     */
    @Override
    public List<CMBTPropertyState> getAvailableStates() {
        // Returns a new list holding the same state objects, so callers can add or remove entries
        // without changing this characteristic's states.
        List<CMBTPropertyState> availableStates = new ArrayList<>(availableStateImps);
        return availableStates;
    }


    /**
     * Unique id getter, the name of the characteristic
     *
     * @return Unique id
     */
    @Override
    public String getUniqueId() {
        return getName();
    }

    public List<ValbeRexStateImp> getAvailableStateImps() {
        return availableStateImps;
    }

    public void setAvailableStateImps(List<ValbeRexStateImp> availableStateImps) {
        this.availableStateImps = availableStateImps;
    }

    @Override
    public String toString() {
        return "CMBTCharacteristicImp{" +
                "name='" + name + '\'' +
                ", availableStateImps=" + availableStateImps +
                ", moduleSerial='" + moduleSerial + '\'' +
                ", readInfo=" + readInfo +
                ", writeInfo=" + writeInfo +
                ", unit='" + unit + '\'' +
                ", multiplier=" + multiplier +
                ", value=" + value +
                '}';
    }

    /**
     * Immutable holder for one server State's numeric value, name resource and image resource; the
     * package-private constructor means only code in this package creates instances.
     */
    public static class ValbeRexStateImp implements CMBTPropertyState {
        private final Long value;
        private final String name;
        private final String image;

        /**
         * Generate CMBTPropertyState from server model
         *
         * @param state server model
         */
        ValbeRexStateImp(State state) {
            this.value = state.getValue();
            this.name = state.getNameRes();
            this.image = state.getImageRes();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getValue() {
            // Unboxes the stored Long, so a state built from a server State with no value throws a
            // NullPointerException here.
            return value;
        }

        @Override
        public String getImage() {
            return image;
        }
    }
}
