package com.valberex.bluetooth.library;

import java.util.List;

/**
 * A live value of the bike (speed, battery, lights...), possibly with named states.
 */
public interface CMBTCharacteristic extends CMBTProperty {
    boolean hasStates();

    CMBTPropertyState getCurrentState();

    List<CMBTPropertyState> getAvailableStates();
}
