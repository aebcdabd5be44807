/*
 * Mutable holder pairing a long value with the identifier of the characteristic it is to be
 * written to.
 */
package com.valberex.architecture.component.bluetooth.dataparser.domain;

public class BluetoothWriteRequest {

    private long newValue;
    private String bluetoothCharacteristicId;

    /**
     * Takes the value before the identifier, the opposite order from CharacteristicWriteRequest's
     * constructor.
     */
    public BluetoothWriteRequest(long newValue, String bluetoothCharacteristicId) {
        this.newValue = newValue;
        this.bluetoothCharacteristicId = bluetoothCharacteristicId;
    }

    public void setNewValue(long newValue) {
        this.newValue = newValue;
    }

    public void setBluetoothCharacteristicId(String bluetoothCharacteristicId) {
        this.bluetoothCharacteristicId = bluetoothCharacteristicId;
    }

    public long getNewValue() {
        return newValue;
    }

    public String getBluetoothCharacteristicId() {
        return bluetoothCharacteristicId;
    }
}
