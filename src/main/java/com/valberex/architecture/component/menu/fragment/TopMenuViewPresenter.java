/*
 * What the top menu view must offer: showing or hiding its drawer and search buttons and an
 * update-in-progress state.
 */
package com.valberex.architecture.component.menu.fragment;

public interface TopMenuViewPresenter {
    void showDrawerToggleButton();

    void hideDrawerToggleButton();

    void showNavigationSearchButton();

    void hideNavigationSearchButton();

    void showUpdateInProgress();

    void hideUpdateInProgress();
}
