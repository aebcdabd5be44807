package com.valberex.bluetooth.library;

/**
 * A named value a characteristic can take (e.g. lights on / off).
 */
public interface CMBTPropertyState {
    String getName();

    long getValue();

    String getImage();
}
