// Stand-in for Mapbox Navigation UI v1 (com.mapbox.navigation.ui): the navigation view is initialised.
package com.mapbox.navigation.ui;

public interface OnNavigationReadyCallback {
    void onNavigationReady(boolean isRunning);
}
