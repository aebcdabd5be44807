/*
 * Requests the user menu fragment sends to its host to switch to one of eight screens: dashboard,
 * map, events, find vehicle, support, settings, vehicle or insurance.
 */
package com.valberex.architecture.component.menu.fragment;

public interface UserMenuFragmentListener {
    void onDashboardViewRequested();

    void onMapViewRequested();

    void onEventsViewRequested();

    void onFindVehicleViewRequested();

    void onSupportViewRequested();

    void onSettingsViewRequested();

    void onVehicleViewRequested();

    void onInsuranceViewRequested();
}
