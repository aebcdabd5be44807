/*
 * Binds the dashboard to child views that already exist when onFinishInflate runs, so no layout is
 * added here and onViewChanged fires once. There the nineteen view fields are looked up and six
 * buttons get handlers that call the matching VehicleDataView click method. afterViews runs last.
 * The constructor's init_ registers this view with its own notifier first, and build constructs
 * the view and calls onFinishInflate itself.
 */
package com.valberex.architecture.view.vehicledata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the dashboard's children, declared in view_vehicle_data, and its button clicks.
 */
public final class VehicleDataView_ extends VehicleDataView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so later calls skip the binding and only reach the
     * superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VehicleDataView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static VehicleDataView build(Context context, AttributeSet attrs) {
        VehicleDataView_ instance = new VehicleDataView_(context, attrs);
        // A view made in code gets no onFinishInflate from an inflater, so build calls it to run
        // the binding.
        instance.onFinishInflate();
        return instance;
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
        // The listener is registered on whichever notifier is current, so this instance's notifier
        // is swapped in first and the previous one restored after afterInject.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each child is looked up by id; a missing id leaves the field null, and the presenter
        // methods use these fields without checks.
        this.tvClock = ((TextView) hasViews.internalFindViewById(R.id.tvClock));
        this.vfConnection = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfConnection));
        this.tvConnectionState = ((TextView) hasViews.internalFindViewById(R.id.tvConnectionState));
        this.bRetryConnection = hasViews.internalFindViewById(R.id.bRetryConnection);
        this.pbStateOfCharge = ((ProgressBar) hasViews.internalFindViewById(R.id.pbStateOfCharge));
        this.tvStateOfCharge = ((TextView) hasViews.internalFindViewById(R.id.tvStateOfCharge));
        this.tvCloudSoc = ((TextView) hasViews.internalFindViewById(R.id.tvCloudSoc));
        this.bLights = ((ImageView) hasViews.internalFindViewById(R.id.bLights));
        this.tvLightState = ((TextView) hasViews.internalFindViewById(R.id.tvLightState));
        this.tvSpeedMode = ((TextView) hasViews.internalFindViewById(R.id.tvSpeedMode));
        this.bAssistLevel = ((ImageView) hasViews.internalFindViewById(R.id.bAssistLevel));
        this.tvAssistLevelState = ((TextView) hasViews.internalFindViewById(R.id.tvAssistLevelState));
        this.bLock = ((ImageView) hasViews.internalFindViewById(R.id.bLock));
        this.tvLockState = ((TextView) hasViews.internalFindViewById(R.id.tvLockState));
        this.tvEta = ((TextView) hasViews.internalFindViewById(R.id.tvEta));
        this.tvNavigationDistance = ((TextView) hasViews.internalFindViewById(R.id.tvNavigationDistance));
        this.tvTripDistance = ((TextView) hasViews.internalFindViewById(R.id.tvTripDistance));
        this.tvTripDuration = ((TextView) hasViews.internalFindViewById(R.id.tvTripDuration));
        this.llMetrics = ((LinearLayout) hasViews.internalFindViewById(R.id.llMetrics));
        // The click targets are looked up again as plain Views; a button absent from the layout is
        // left without a handler rather than failing.
        View view_bLights = hasViews.internalFindViewById(R.id.bLights);
        if (view_bLights != null) {
            view_bLights.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bLightsClicked();
                }
            });
        }
        View view_bAssistLevel = hasViews.internalFindViewById(R.id.bAssistLevel);
        if (view_bAssistLevel != null) {
            view_bAssistLevel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bAssistLevelClicked();
                }
            });
        }
        View view_bLock = hasViews.internalFindViewById(R.id.bLock);
        if (view_bLock != null) {
            view_bLock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bLockClicked();
                }
            });
        }
        // bPairVehicle and bEnableBluetooth get handlers but are not stored in fields, since no
        // method changes them.
        View view_bPairVehicle = hasViews.internalFindViewById(R.id.bPairVehicle);
        if (view_bPairVehicle != null) {
            view_bPairVehicle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bPairVehicleClicked();
                }
            });
        }
        View view_bEnableBluetooth = hasViews.internalFindViewById(R.id.bEnableBluetooth);
        if (view_bEnableBluetooth != null) {
            view_bEnableBluetooth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bEnableBluetoothClicked();
                }
            });
        }
        View view_bRetryConnection = hasViews.internalFindViewById(R.id.bRetryConnection);
        if (view_bRetryConnection != null) {
            view_bRetryConnection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bRetryConnectionClicked();
                }
            });
        }
        // Runs after every field and all six handlers are set, so afterViews can use any bound
        // view.
        afterViews();
    }
}
