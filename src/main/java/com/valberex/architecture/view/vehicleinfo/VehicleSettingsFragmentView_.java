/*
 * Wires the motor settings view, which is built from XML through its AttributeSet constructor. The
 * constructor's init_ registers this view on its own notifier, injects the CMBT wrapper and runs
 * afterInject. When onFinishInflate runs, the children from the XML already exist, so it only
 * fires the notifier. onViewChanged then binds the holder, the restore button and the disclaimer,
 * hooks the restore click to bRestoreDefaultsClicked and ends with afterViews.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the motor settings view's children, declared in fragment_vehicle_settings, and its restore click.
 */
public final class VehicleSettingsFragmentView_ extends VehicleSettingsFragmentView implements HasViews, OnViewChangedListener {

    /**
     * Makes sure binding and the click listener are set up only once, even if onFinishInflate is
     * called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VehicleSettingsFragmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * No layout is inflated here. Built in code, the view has no children, so every lookup in
     * onViewChanged finds nothing and the bound fields stay null.
     */
    public static VehicleSettingsFragmentView build(Context context, AttributeSet attrs) {
        VehicleSettingsFragmentView_ instance = new VehicleSettingsFragmentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Nothing is inflated here: the child views come from the XML this view was inflated from.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before afterInject, so that hook and everything after it see a wrapper in
        // place.
        cmbtWrapper = CMBTWrapper_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.settingsHolder = ((LinearLayout) hasViews.internalFindViewById(R.id.settingsHolder));
        this.bRestoreDefaults = hasViews.internalFindViewById(R.id.bRestoreDefaults);
        this.press_save_disclaimer = ((TextView) hasViews.internalFindViewById(R.id.press_save_disclaimer));
        View view_bRestoreDefaults = hasViews.internalFindViewById(R.id.bRestoreDefaults);
        // If the layout has no restore button, the click wiring is skipped, and the
        // bRestoreDefaults field above is null as well.
        if (view_bRestoreDefaults != null) {
            view_bRestoreDefaults.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleSettingsFragmentView_.this.bRestoreDefaultsClicked();
                }
            });
        }
        // Runs last, after every field and the click listener are set.
        afterViews();
    }
}
