/*
 * Requests the navigation panel sends to its host: close the panel, report finished route
 * calculation, start or stop navigation.
 */
package com.valberex.architecture.component.navigation.info.fragment;

public interface NavigationInfoFragmentListener {
    void hideNavigationInfoFragment();

    void onRouteCalculationComplete();

    void onNavigationStarted();

    void onStopNavigationRequested();
}
