package com.valberex.bluetooth.library.internal.types;

import android.util.SparseArray;

/**
 * The advertising data of a legacy LE scan, split into its AD structures
 * (length, type, data). Only the manufacturer specific data (type 0xFF) is kept.
 */
public class ScanRecord {
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final SparseArray<byte[]> manufacturerSpecificData;

    private ScanRecord(SparseArray<byte[]> manufacturerSpecificData) {
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * @return the payload after the 2-byte (little endian) company id, or null
     */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }

    /**
     * @return null when the bytes are not well formed advertising data
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int position = 0;
        while (position < scanRecord.length) {
            int length = scanRecord[position++] & 0xFF;
            if (length == 0) {
                break;
            }
            if (position + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[position] & 0xFF;
            if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                int id = ((scanRecord[position + 2] & 0xFF) << 8) + (scanRecord[position + 1] & 0xFF);
                byte[] data = new byte[length - 3];
                System.arraycopy(scanRecord, position + 3, data, 0, data.length);
                manufacturerData.put(id, data);
            }
            position += length;
        }
        return new ScanRecord(manufacturerData);
    }
}
