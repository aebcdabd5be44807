/*
 * Holds the state shared by module properties: name, unit, multiplier, module serial, the read and
 * write register parse info, and the current numeric value. update decodes a RegistryEntry's bytes
 * according to the read info and stores the result scaled by the multiplier, and the getters
 * expose that value as a double, a long or decoded text. Access type and register id depend on
 * which parse infos are present. Identity comes from the subclass's getUniqueId, which both equals
 * and hashCode use.
 */
package com.valberex.bluetooth.library.internal.types;

import android.util.Log;

import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.internal.system.Util;

import io.swagger.client.model.RegistryDataParseInfo;

import java.nio.ByteBuffer;

/**
 * PropertyImp represents a property of a module.
 * This is the super class for all other property types and also implements part of the CMBTProperty methods
 */
public abstract class PropertyImp implements CMBTProperty {

    String unit;
    double multiplier;
    /**
     * Starts at -1 until setValue or update assigns a value.
     */
    double value = -1;
    private long writeOnlyValue;

    public double getMultiplier() {
        // A multiplier of zero, which is the field's default when none is set, is treated as 1, so
        // values are stored unscaled.
        return multiplier == 0 ? 1d : multiplier;
    }

    public void setMultiplier(double mult) {
        this.multiplier = mult;
    }

    public String name;
    RegistryDataParseInfo readInfo;
    RegistryDataParseInfo writeInfo;
    public String moduleSerial;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ValueType getShowType() {
        // With no read info the show type is null, and the result is Double unless the name is
        // text_bike_serial; name must be non-null whenever show is not "string".
        String show = getReadInfo() == null ? null : getReadInfo().getShow();
        if (show != null && show.equals("string")) {
            return ValueType.String;
        } else if ((show != null && show.equals("long")) || name.equals("text_bike_serial")) {
            return ValueType.Long;
        }
        return ValueType.Double;
    }

    @Override
    public String getStringValue() {
        // Truncates the value to a long, takes its eight big-endian bytes and decodes them with
        // the platform default charset, so any zero byte becomes a NUL character in the text.
        return longToString((long) getValue());
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public long getLongValue() {
        return (long) value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public CMBTProperty.CMAccessType getAccessType() {
        // Write access comes from writable and read access from readable, which subclasses may
        // override; Unknown is returned only when neither applies.
        boolean canWrite = writable();
        boolean canRead = readable();
        if (canWrite && canRead) {
            return CMBTProperty.CMAccessType.CMAccessTypeReadWrite;
        } else if (canWrite) {
            return CMBTProperty.CMAccessType.CMAccessTypeWriteOnly;
        } else if (canRead) {
            return CMBTProperty.CMAccessType.CMAccessTypeReadOnly;
        }
        return CMBTProperty.CMAccessType.CMAccessTypeUnknown;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean writable() {
        return getWriteInfo() != null;
    }

    public boolean readable() {
        return getReadInfo() != null;
    }

    @Override
    public boolean equals(Object obj) {
        // Instances of any two PropertyImp subclasses are equal when their unique ids match, even
        // if their classes differ; getUniqueId must not return null.
        if (!(obj instanceof PropertyImp)) {
            return false;
        }
        return getUniqueId().equals(((PropertyImp) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, which keeps hashCode consistent with equals: the id "A"
        // hashes to 7 * 31 + 65 = 282.
        int hash = 7;
        String property = getUniqueId();
        for (int i = 0; i < property.length(); i++) {
            hash = hash * 31 + (int) property.charAt(i);
        }
        return hash;
    }

    public PropertyImp update(RegistryEntry registryEntry) {
        // Needs read info, because its calculation and signedness decide how the value bytes
        // become a long.
        long value = Util.calculateLongValueFromByteBuffer(registryEntry.getValue(), getReadInfo().getCalculation(), getReadInfo().getType() == RegistryDataParseInfo.TypeEnum.SIGNED);
        // Stores the scaled value: a raw 250 with multiplier 0.5 becomes 125.0.
        setValue(value * getMultiplier());
        Log.d("CMBT", "Setting Property " + name + " value to : " + value + " * " + getMultiplier());
        return this;
    }

    public RegistryDataParseInfo getReadInfo() {
        return readInfo;
    }

    public void setReadInfo(RegistryDataParseInfo readInfo) {
        this.readInfo = readInfo;
    }

    public RegistryDataParseInfo getWriteInfo() {
        return writeInfo;
    }

    public void setWriteInfo(RegistryDataParseInfo writeInfo) {
        this.writeInfo = writeInfo;
    }

    public String getModuleSerial() {
        return moduleSerial;
    }

    public abstract String getUniqueId();

    /**
     * Transform long value into string
     *
     * @param l long value
     * @return String
     */
    private static String longToString(Long l) {
        byte[] b = longToBytes(l);
        return new String(b);
    }

    // Big-endian 8 byte representation of the value
    private static byte[] longToBytes(long l) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(l);
        return buffer.array();
    }

    /**
     * Prefers the read register id, falls back to the write register id, and returns null when the
     * property has neither.
     */
    public String getByteId() {
        if (readable())
            return getReadInfo().getRegistryId();
        if (writable())
            return getWriteInfo().getRegistryId();
        return null;
    }

    /**
     * Kept separate from value: neither update nor setValue changes it.
     */
    public void setWriteOnlyValue(long writeOnlyValue) {
        this.writeOnlyValue = writeOnlyValue;
    }

    public long getWriteOnlyValue() {
        return writeOnlyValue;
    }
}
