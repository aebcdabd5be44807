// Stand-in for Mapbox Navigation UI v1 (com.mapbox.navigation.ui): sees each banner before it is shown.
package com.mapbox.navigation.ui.listeners;

import com.mapbox.api.directions.v5.models.BannerInstructions;

public interface BannerInstructionsListener {
    BannerInstructions willDisplay(BannerInstructions instructions);
}
