// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): colour to the style's rgba() text.
package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import java.util.Locale;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color) / 255f);
    }
}
