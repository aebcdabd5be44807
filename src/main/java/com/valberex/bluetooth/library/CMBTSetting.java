package com.valberex.bluetooth.library;

/**
 * A user adjustable setting of the bike, shown in the UI between min and max.
 */
public interface CMBTSetting extends CMBTProperty {
    long getMinValue();

    long getMaxValue();

    String getGroupId();

    String getType();

    long getDefaultValue();
}
