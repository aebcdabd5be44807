/*
 * Clicks the user menu view reports: the eight screens, four outside links (Facebook, Twitter,
 * Instagram, web) and the vehicle and insurance entries.
 */
package com.valberex.architecture.component.menu.fragment;

public interface UserMenuViewListener {
    void onDashboardClicked();

    void onMapClicked();

    void onEventsClicked();

    void onFindVehicleClicked();

    void onSupportClicked();

    void onSettingsClicked();

    void onFacebookClicked();

    void onTwitterClicked();

    void onInstagramClicked();

    void onWebClicked();

    void onVehicleClicked();

    void onInsuranceClicked();
}
