/*
 * Static helpers for this package. Three of them pass their arguments unchanged to the same-named
 * methods of the top-level Utils class and return that result, and one turns a Bluetooth
 * bond-state int into a readable name.
 */
package com.valberex.architecture.component.shared;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The helpers of this package; they are those of {@link com.valberex.architecture.Utils}.
 */
public class Utils {

    public static String bytesToHex(byte[] bytes) {
        return com.valberex.architecture.Utils.bytesToHex(bytes);
    }

    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        return com.valberex.architecture.Utils.calculateDistance(lat1, lon1, lat2, lon2);
    }

    public static int getPrimaryTextColor(Context context) {
        return com.valberex.architecture.Utils.getPrimaryTextColor(context);
    }

    /** The name of a Bluetooth bond state (BOND_NONE, BOND_BONDING, BOND_BONDED). */
    public static String getBluetoothBondStateString(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                // Any value outside the three constants still gets a string, e.g. 7 gives
                // UNKNOWN(7), so every int maps to something printable.
                return "UNKNOWN(" + bondState + ")";
        }
    }
}
