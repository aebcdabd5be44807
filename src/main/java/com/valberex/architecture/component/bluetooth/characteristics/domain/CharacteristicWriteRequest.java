/*
 * Immutable pair of a characteristic's info and a new long value to write into it;
 * BluetoothUUIDValueModel.handleWriteRequest consumes lists of these.
 */
package com.valberex.architecture.component.bluetooth.characteristics.domain;

public class CharacteristicWriteRequest {

    private BluetoothCharacteristicInfo uuidInfo;
    private long newValue;

    public CharacteristicWriteRequest(BluetoothCharacteristicInfo uuidInfo, long newValue) {
        this.uuidInfo = uuidInfo;
        this.newValue = newValue;
    }

    public BluetoothCharacteristicInfo getUuidInfo() {
        return uuidInfo;
    }

    public long getNewValue() {
        return newValue;
    }
}
