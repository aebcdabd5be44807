package com.valberex.bluetooth.library;

/**
 * Information about the bike (model, serial, versions).
 */
public interface CMBTMetadata extends CMBTProperty {
}
