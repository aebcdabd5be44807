/*
 * Side menu view that forwards each of its twelve button clicks to a UserMenuViewListener. It also
 * lets a presenter show or hide seven views: the find vehicle and insurance entries, the vehicle
 * alert icon and four social link buttons. Clicks need setListener to have been called first, and
 * the show and hide methods need the view fields already bound.
 */
package com.valberex.architecture.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.component.menu.fragment.UserMenuViewListener;
import com.valberex.architecture.component.menu.fragment.UserMenuViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * The side menu of the drawer: the screens, the optional entries and the social links.
 */
public class UserMenuView extends BaseView implements UserMenuViewPresenter {

    /**
     * Only the views whose visibility changes are kept as fields; the other entries are only wired
     * for clicks.
     */
    View bFindVehicle;
    View bInsurance;
    View ivVehicleAlert;
    View bFacebook;
    View bTwitter;
    View bInstagram;
    View bWeb;

    /**
     * Must be set before any click arrives, since each click method calls it directly without a
     * null check.
     */
    private UserMenuViewListener listener;

    public UserMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(UserMenuViewListener listener) {
        this.listener = listener;
    }

    /**
     * Each click method only forwards to the listener method of the same entry and changes none of
     * the menu's own views.
     */
    void bDashboardClicked() {
        listener.onDashboardClicked();
    }

    void bMapClicked() {
        listener.onMapClicked();
    }

    void bEventsClicked() {
        listener.onEventsClicked();
    }

    void bFindVehicleClicked() {
        listener.onFindVehicleClicked();
    }

    void bSupportClicked() {
        listener.onSupportClicked();
    }

    void bSettingsClicked() {
        listener.onSettingsClicked();
    }

    void bVehicleClicked() {
        listener.onVehicleClicked();
    }

    void bInsuranceClicked() {
        listener.onInsuranceClicked();
    }

    void bFacebookClicked() {
        listener.onFacebookClicked();
    }

    void bTwitterClicked() {
        listener.onTwitterClicked();
    }

    void bInstagramClicked() {
        listener.onInstagramClicked();
    }

    void bWebClicked() {
        listener.onWebClicked();
    }

    @Override
    public void showFacebookButton() {
        bFacebook.setVisibility(VISIBLE);
    }

    @Override
    public void hideFacebookButton() {
        // GONE rather than INVISIBLE is used when hiding, so a hidden entry takes no space and the
        // remaining entries close up.
        bFacebook.setVisibility(GONE);
    }

    @Override
    public void showTwitterButton() {
        bTwitter.setVisibility(VISIBLE);
    }

    @Override
    public void hideTwitterButton() {
        bTwitter.setVisibility(GONE);
    }

    @Override
    public void showInstagramButton() {
        bInstagram.setVisibility(VISIBLE);
    }

    @Override
    public void hideInstagramButton() {
        bInstagram.setVisibility(GONE);
    }

    @Override
    public void showWebButton() {
        bWeb.setVisibility(VISIBLE);
    }

    @Override
    public void hideWebButton() {
        bWeb.setVisibility(GONE);
    }

    @Override
    public void showFindVehicleButton() {
        bFindVehicle.setVisibility(VISIBLE);
    }

    @Override
    public void hideFindVehicleButton() {
        bFindVehicle.setVisibility(GONE);
    }

    @Override
    public void showVehicleAlert() {
        // The alert icon is toggled independently of the vehicle entry, which itself has no show
        // or hide method.
        ivVehicleAlert.setVisibility(VISIBLE);
    }

    @Override
    public void hideVehicleAlert() {
        ivVehicleAlert.setVisibility(GONE);
    }

    @Override
    public void showInsuranceButton() {
        bInsurance.setVisibility(VISIBLE);
    }

    @Override
    public void hideInsuranceButton() {
        bInsurance.setVisibility(GONE);
    }
}
