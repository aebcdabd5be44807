/*
 * Models a configurable vehicle setting built from a server VehicleSetting, copying its parse
 * info, unit, multiplier, range, default, register offset, group and UI type. Unlike the parent
 * class, update stores the raw register number without scaling, and getValue turns it into a UI
 * position by subtracting the offset, applying the multiplier and adding the minimum.
 * calculateWriteProperty runs that conversion in reverse to turn a UI position back into a
 * register value.
 */
package com.valberex.bluetooth.library.internal.types;

import com.valberex.bluetooth.library.CMBTSetting;
import com.valberex.bluetooth.library.internal.system.Util;

import io.swagger.client.model.RegistryDataParseInfo;
import io.swagger.client.model.VehicleSetting;

public class CMBTSettingImp extends PropertyImp implements CMBTSetting {

    // unique id
    private String uniqueId;

    /**
     * Bounds and default are in UI units: getValue adds minValue to the scaled register value, and
     * calculateWriteProperty subtracts it again.
     */
    private long minValue;
    private long maxValue;
    private long defaultValue;

    // the offset between the value in the register and the UI
    private int valueOffset;

    private String groupId;

    // ui type
    private String uiType;

    public CMBTSettingImp() {

    }

    public CMBTSettingImp(final VehicleSetting vehicleSetting, final String serial) {
        // Uses the name resource when it is non-null and non-empty, otherwise falls back to the
        // unique id.
        this.name = vehicleSetting.getNameRes() != null && !vehicleSetting.getNameRes().isEmpty() ? vehicleSetting.getNameRes() : vehicleSetting.getUniqueId();
        this.readInfo = vehicleSetting.getReadInfo();
        this.writeInfo = vehicleSetting.getWriteInfo();
        this.unit = vehicleSetting.getUnit();
        this.uniqueId = vehicleSetting.getUniqueId();
        this.multiplier = vehicleSetting.getMultiplyer();
        this.minValue = vehicleSetting.getMinValue();
        this.maxValue = vehicleSetting.getMaxValue();
        this.defaultValue = vehicleSetting.getDefaultValue();
        this.valueOffset = vehicleSetting.getValueOffset();
        this.groupId = vehicleSetting.getGroupId();
        this.uiType = vehicleSetting.getType();
        this.moduleSerial = serial;
    }

    @Override
    public PropertyImp update(RegistryEntry registryEntry) {
        // Stores the raw decoded register number, signed or unsigned according to the read info,
        // without the multiplier, because getValue applies the multiplier together with the offset
        // and minimum; read info must be set before this is called.
        value = Util.calculateLongValueFromByteBuffer(
                registryEntry.getValue(),
                getReadInfo().getCalculation(),
                getReadInfo().getType() == RegistryDataParseInfo.TypeEnum.SIGNED
        );
        return this;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public double getValue() {
        final double offset = getValueOffset();
        // Example: raw 31, multiplier 0.5, offset 5, min 10 gives 10 + round((31 - 5) * 0.5) = 23.
        return getMinValue() + Math.round((value - offset) * getMultiplier());
    }

    @Override
    public long getMinValue() {
        return minValue;
    }

    @Override
    public long getMaxValue() {
        return maxValue;
    }

    public void setDefaultValue(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getType() {
        return uiType;
    }

    @Override
    public long getDefaultValue() {
        return defaultValue;
    }

    public int getValueOffset() {
        return valueOffset;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setValueOffset(int valueOffset) {
        this.valueOffset = valueOffset;
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public long calculateWriteProperty(int position) {
        // getMultiplier never returns zero, so this reciprocal never divides by zero.
        final double multiplier = 1 / getMultiplier();
        // Reverses getValue: position 23, minimum 10, multiplier 0.5 and offset 5 give (23 - 10) *
        // 2 + 5 = 31; the cast drops any fraction toward zero.
        return (long) (((position - minValue) * multiplier) + getValueOffset());
    }

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    /**
     * Reports writable even without write info, so getAccessType returns read-write or write-only
     * and never read-only or unknown.
     */
    @Override
    public boolean writable() {
        return true;
    }
}
