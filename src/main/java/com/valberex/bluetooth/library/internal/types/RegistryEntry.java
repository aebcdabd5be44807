package com.valberex.bluetooth.library.internal.types;

import com.valberex.bluetooth.library.internal.system.Util;

/**
 * A internal representation of registry model
 * This class represent a parsed registry entry that can be used by the connect engine
 * It's based on two parts
 * 2 bytes id - 4 character HEX encoded unique id for each of the properties or settings on the server
 * n bytes value - original value read from the device
 */
public class RegistryEntry {

    /**
     * 2 id bytes plus at least 8 value bytes.
     */
    private final static int REGISTRY_MIN_LENGTH_BYTES = 10;


    private final static int HEADER_LENGTH = 2;
    private final byte[] id;
    private final byte[] value;

    /**
     * Construct byte array into RegistryResult object
     * Takes 10 or more bytes and split it into values
     *
     * @param registryBytes - registry in bytes array
     */
    public RegistryEntry(byte[] registryBytes) {
        // A null array throws NullPointerException on length rather than this exception.
        if (registryBytes.length < REGISTRY_MIN_LENGTH_BYTES)
            throw new IllegalArgumentException("RegistryResult input length = " + registryBytes.length);

        id = new byte[HEADER_LENGTH]; // Registry Id length is 2 bytes
        // Example: a 12-byte input gives a 2-byte id and a 10-byte value.
        value = new byte[registryBytes.length - HEADER_LENGTH]; // Value is everything after the id

        // Fill collection with values
        System.arraycopy(registryBytes, 0, id, 0, id.length);
        System.arraycopy(registryBytes, id.length, value, 0, value.length);

    }

    /**
     * Construct a human readable object of the {@link RegistryEntry}
     *
     * @param regId HexString represent the registry id
     * @param value Raw registry value
     */
    public RegistryEntry(String regId, byte[] value) {
        // No length check here, and the value array is stored without copying. generateRegistry
        // copies exactly 2 id bytes, so a shorter id throws there and a longer one is cut.
        id = Util.hexStringToByteArray(regId);
        this.value = value;
    }

    /**
     * Return registry raw value as byte array
     *
     * @return registry value
     */
    public byte[] getValue() {
        // Returns the internal array, so changes by the caller change this entry.
        return value;
    }

    /**
     * Return registry id as hex string
     *
     * @return registry Id
     */
    public String getRegId() {
        return Util.bytesToHex(id);
    }

    /**
     * Convert current values to byte array that contains id and value by this order
     * [id][id][value]...[value]
     *
     * @return byte array as describe above
     */
    public byte[] generateRegistry() {
        return combineIdAndValue(id, value);
    }

    /**
     * Combine two byte array into one byte array containing both
     *
     * @param bid   byte array
     * @param bData byte array
     * @return Combined array
     */
    private byte[] combineIdAndValue(byte[] bid, byte[] bData) {
        int size = HEADER_LENGTH + bData.length;
        byte[] bPacket = new byte[size];

        System.arraycopy(bid, 0, bPacket, 0, HEADER_LENGTH);
        // size - HEADER_LENGTH equals bData.length, so the whole value is copied after the id.
        System.arraycopy(bData, 0, bPacket, HEADER_LENGTH, size - HEADER_LENGTH);

        return bPacket;
    }

}
