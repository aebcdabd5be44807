/*
 * Binds UserMenuView to the layout that declares it. The constructor registers this object with
 * its own notifier, and the first onFinishInflate makes the notifier call onViewChanged. That
 * method stores the seven views whose visibility the menu changes, attaches a click handler for
 * each of the twelve menu entries by id, and then runs afterViews. Because it inflates nothing
 * itself, the children must already be inside this view when onFinishInflate is called.
 */
package com.valberex.architecture.view.menu;

import android.content.Context;
import android.view.View;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserMenuView_ extends UserMenuView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second onFinishInflate from rebinding fields and attaching listeners again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserMenuView_(final Context context, final android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Scopes the static registration below to this view's notifier and puts the earlier
        // notifier back after afterInject.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Unchecked cast; the type is fixed by the field or variable receiving the result.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Field lookups come first, so the views are set before any click handler or afterViews
        // could use them.
        bFindVehicle = hasViews.internalFindViewById(R.id.bFindVehicle);
        bInsurance = hasViews.internalFindViewById(R.id.bInsurance);
        ivVehicleAlert = hasViews.internalFindViewById(R.id.ivVehicleAlert);
        bFacebook = hasViews.internalFindViewById(R.id.bFacebook);
        bTwitter = hasViews.internalFindViewById(R.id.bTwitter);
        bInstagram = hasViews.internalFindViewById(R.id.bInstagram);
        bWeb = hasViews.internalFindViewById(R.id.bWeb);
        final View view_bDashboard = hasViews.internalFindViewById(R.id.bDashboard);
        // Each entry is wired only when found, so a layout lacking one of these ids leaves that
        // click unhandled instead of failing.
        if (view_bDashboard != null) {
            view_bDashboard.setOnClickListener(view -> UserMenuView_.this.bDashboardClicked());
        }
        final View view_bMap = hasViews.internalFindViewById(R.id.bMap);
        if (view_bMap != null) {
            view_bMap.setOnClickListener(view -> UserMenuView_.this.bMapClicked());
        }
        final View view_bEvents = hasViews.internalFindViewById(R.id.bEvents);
        if (view_bEvents != null) {
            view_bEvents.setOnClickListener(view -> UserMenuView_.this.bEventsClicked());
        }
        // The optional entries such as bFindVehicle are looked up a second time here for wiring;
        // both lookups use the same id and so return the same child.
        final View view_bFindVehicle = hasViews.internalFindViewById(R.id.bFindVehicle);
        if (view_bFindVehicle != null) {
            view_bFindVehicle.setOnClickListener(view -> UserMenuView_.this.bFindVehicleClicked());
        }
        final View view_bSupport = hasViews.internalFindViewById(R.id.bSupport);
        if (view_bSupport != null) {
            view_bSupport.setOnClickListener(view -> UserMenuView_.this.bSupportClicked());
        }
        final View view_bSettings = hasViews.internalFindViewById(R.id.bSettings);
        if (view_bSettings != null) {
            view_bSettings.setOnClickListener(view -> UserMenuView_.this.bSettingsClicked());
        }
        final View view_bVehicle = hasViews.internalFindViewById(R.id.bVehicle);
        if (view_bVehicle != null) {
            view_bVehicle.setOnClickListener(view -> UserMenuView_.this.bVehicleClicked());
        }
        final View view_bInsurance = hasViews.internalFindViewById(R.id.bInsurance);
        if (view_bInsurance != null) {
            view_bInsurance.setOnClickListener(view -> UserMenuView_.this.bInsuranceClicked());
        }
        final View view_bFacebook = hasViews.internalFindViewById(R.id.bFacebook);
        if (view_bFacebook != null) {
            view_bFacebook.setOnClickListener(view -> UserMenuView_.this.bFacebookClicked());
        }
        final View view_bTwitter = hasViews.internalFindViewById(R.id.bTwitter);
        if (view_bTwitter != null) {
            view_bTwitter.setOnClickListener(view -> UserMenuView_.this.bTwitterClicked());
        }
        final View view_bInstagram = hasViews.internalFindViewById(R.id.bInstagram);
        if (view_bInstagram != null) {
            view_bInstagram.setOnClickListener(view -> UserMenuView_.this.bInstagramClicked());
        }
        final View view_bWeb = hasViews.internalFindViewById(R.id.bWeb);
        if (view_bWeb != null) {
            view_bWeb.setOnClickListener(view -> UserMenuView_.this.bWebClicked());
        }
        // afterViews runs only after all fields and click handlers are in place.
        afterViews();
    }

}
