package com.valberex.bluetooth.library;

/**
 * A diagnostic value of the bike.
 */
public interface CMBTDiagnostic extends CMBTProperty {
}
