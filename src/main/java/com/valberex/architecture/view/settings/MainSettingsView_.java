/*
 * Builds the main settings screen in code from the listener it is given and wires it up. build
 * constructs the view; its init_ registers the view with its own view-change notifier and runs
 * afterInject. build then calls onFinishInflate, which inflates the main settings layout once and
 * triggers onViewChanged. That method stores the four text fields, the toolbar and two buttons in
 * the parent's fields, attaches a click handler to each of nine buttons, and finishes with
 * afterViews.
 */
package com.valberex.architecture.view.settings;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainSettingsView_ extends MainSettingsView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MainSettingsView_(final Context context, final com.valberex.architecture.component.settings.fragment.SettingsViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * Use this rather than the constructor alone. Without the onFinishInflate call the layout is
     * never inflated and every view field stays null.
     */
    public static MainSettingsView build(final Context context, final com.valberex.architecture.component.settings.fragment.SettingsViewListener listener) {
        final MainSettingsView_ instance = new MainSettingsView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen at most once per instance; later calls only reach the
        // parent's onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_main_settings, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier before registering ties the listener to that notifier.
        // Restoring the previous one afterwards puts back whatever was current before.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        tvVersion = (TextView) hasViews.internalFindViewById(R.id.tvVersion);
        tvTempUnits = (TextView) hasViews.internalFindViewById(R.id.tvTempUnits);
        tvSpeedUnits = (TextView) hasViews.internalFindViewById(R.id.tvSpeedUnits);
        tvLanguage = (TextView) hasViews.internalFindViewById(R.id.tvLanguage);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        bPrivacyPolicy = (Button) hasViews.internalFindViewById(R.id.bPrivacyPolicy);
        // bDevices and bPrivacyPolicy are kept as fields and also get click handlers below, so the
        // parent can reach these two buttons directly as well as react to their clicks.
        bDevices = (Button) hasViews.internalFindViewById(R.id.bDevices);
        final View view_bNavigationSettings = hasViews.internalFindViewById(R.id.bNavigationSettings);
        // Each button is wired only if the layout contains it, so a layout without one of these
        // ids still binds.
        if (view_bNavigationSettings != null) {
            view_bNavigationSettings.setOnClickListener(view -> MainSettingsView_.this.bNavigationSettingsClicked());
        }
        final View view_bProfile = hasViews.internalFindViewById(R.id.bProfile);
        if (view_bProfile != null) {
            view_bProfile.setOnClickListener(view -> MainSettingsView_.this.bProfileClicked());
        }
        final View view_bTermsAndConditions = hasViews.internalFindViewById(R.id.bTermsAndConditions);
        if (view_bTermsAndConditions != null) {
            view_bTermsAndConditions.setOnClickListener(view -> MainSettingsView_.this.bTermsAndConditionsClicked());
        }
        final View view_bDevices = hasViews.internalFindViewById(R.id.bDevices);
        if (view_bDevices != null) {
            view_bDevices.setOnClickListener(view -> MainSettingsView_.this.bDevicesClicked());
        }
        final View view_bPrivacyPolicy = hasViews.internalFindViewById(R.id.bPrivacyPolicy);
        if (view_bPrivacyPolicy != null) {
            // This handler calls bPrivacyPolicy the method, not the field of the same name.
            view_bPrivacyPolicy.setOnClickListener(view -> MainSettingsView_.this.bPrivacyPolicy());
        }
        final View view_bSignOut = hasViews.internalFindViewById(R.id.bSignOut);
        if (view_bSignOut != null) {
            view_bSignOut.setOnClickListener(view -> MainSettingsView_.this.bSignOutClicked());
        }
        final View view_bLanguage = hasViews.internalFindViewById(R.id.bLanguage);
        if (view_bLanguage != null) {
            view_bLanguage.setOnClickListener(view -> MainSettingsView_.this.bLanguageClicked());
        }
        final View view_bTempUnits = hasViews.internalFindViewById(R.id.bTempUnits);
        if (view_bTempUnits != null) {
            view_bTempUnits.setOnClickListener(view -> MainSettingsView_.this.bTempUnitsClicked());
        }
        final View view_bSpeedUnits = hasViews.internalFindViewById(R.id.bSpeedUnits);
        if (view_bSpeedUnits != null) {
            view_bSpeedUnits.setOnClickListener(view -> MainSettingsView_.this.bSpeedUnitsClicked());
        }
        // Called after every field and handler is in place, so afterViews can use any of them.
        afterViews();
    }

}
