package com.valberex.bluetooth.library.internal.dataAccess.room;

import com.valberex.bluetooth.library.internal.system.Util;

/**
 * Stores the bytes of a data frame as hex text.
 */
public class ModuleFrameTypeConverter {
    public static String toString(byte[] data) {
        return Util.bytesToHex(data);
    }

    public static byte[] toModuleFrames(String hex) {
        return hex == null ? null : Util.hexStringToByteArray(hex);
    }
}
