/*
 * Base for one queued GATT operation: it holds the service and characteristic UUID strings that
 * the connection service resolves against the connected device, plus an optional listener told
 * when the operation finishes.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.action;

public abstract class BluetoothAction {

    private final String serviceUUID;
    private final String characteristicUUID;
    private final BluetoothActionListener listener;

    public BluetoothAction(String serviceUUID, String characteristicUUID) {
        this(serviceUUID, characteristicUUID, null);
    }

    /**
     * The listener may be null, which is what the two-argument constructor passes; the service
     * checks for null before calling onActionDone.
     */
    public BluetoothAction(String serviceUUID, String characteristicUUID, BluetoothActionListener listener) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.listener = listener;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    public BluetoothActionListener getListener() {
        return listener;
    }
}
