/*
 * Converts between point lists and polyline strings. Each coordinate is scaled by 1e5, stored as
 * the difference from the previous point, and written in 5-bit groups offset by 63.
 */
package com.valberex.architecture.component.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoded polylines (the Google polyline algorithm, precision 5) to and from points.
 */
public class PolyUtil {

    /**
     * Null gives an empty list. Each point reads two values, latitude then longitude, and adds
     * them to running totals, because the string holds differences.
     */
    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encoded.length()) {
            long[] value = new long[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                long result = 0;
                int b;
                do {
                    // Subtracting 63 undoes the character offset. Bit 0x20 marks that another
                    // group follows, and the low five bits are added in order of increasing
                    // significance. For example, 'g' then 'E' give 8, then 8 + (6 << 5) = 200.
                    b = encoded.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // An odd result means a negative value: 200 gives 100, while 1 gives ~0 = -1.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : path) {
            // Rounding to 1e-5 degrees loses anything finer, so decoding gives back the rounded
            // points.
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    private static void encodeValue(long value, StringBuilder result) {
        // The shift keeps the sign in bit 0: 100 becomes 200, and -1 becomes ~(-2) = 1.
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            // Every group except the last carries the 0x20 flag. For 200 this writes 40 + 63 =
            // 'g', and then 6 + 63 = 'E'.
            result.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        result.append((char) (value + 63));
    }
}
