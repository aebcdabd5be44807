/*
 * Show and hide pairs the user menu view offers for its social, web, find-vehicle and insurance
 * buttons and for a vehicle alert, letting a controller set each one's visibility on its own.
 */
package com.valberex.architecture.component.menu.fragment;

public interface UserMenuViewPresenter {
    void showFacebookButton();

    void hideFacebookButton();

    void showTwitterButton();

    void hideTwitterButton();

    void showInstagramButton();

    void hideInstagramButton();

    void showWebButton();

    void hideWebButton();

    void showFindVehicleButton();

    void hideFindVehicleButton();

    void showVehicleAlert();

    void hideVehicleAlert();

    void showInsuranceButton();

    void hideInsuranceButton();
}
