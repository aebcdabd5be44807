/*
 * Makes the pairing view usable. The constructor runs init_, which registers this view on its own
 * notifier and calls afterInject. build then calls onFinishInflate, which inflates
 * view_vehicle_pairing into the view once and fires the notifier. That calls onViewChanged, which
 * binds the flipper, the name, the chip id, the image and the continue button, and finally runs
 * afterViews. The presenter methods of the parent read those fields, so they need an instance from
 * build.
 */
package com.valberex.architecture.view.vehiclepairing;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the pairing step's layout, binds its views and the continue click.
 */
public final class VehiclePairingView_ extends VehiclePairingView implements HasViews, OnViewChangedListener {

    /**
     * Guards the one-time inflation, so a repeated onFinishInflate cannot add the layout's
     * children twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VehiclePairingView_(Context context, VehiclePairingViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * This is the way to get a ready view in code: without the onFinishInflate call, nothing is
     * inflated and every bound field stays null.
     */
    public static VehiclePairingView build(Context context, VehiclePairingViewListener listener) {
        VehiclePairingView_ instance = new VehiclePairingView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_vehicle_pairing, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made the static current one only while the view registers, then
        // the earlier one comes back. The registration therefore lands here and a view still being
        // built around this one is not disturbed.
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
        // A missing id yields null, and the presenter methods would then fail on that field.
        this.vfPairing = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfPairing));
        this.tvVehicleName = ((TextView) hasViews.internalFindViewById(R.id.tvVehicleName));
        this.tvVehicleChipId = ((TextView) hasViews.internalFindViewById(R.id.tvVehicleChipId));
        this.ivVehicleImage = ((ImageView) hasViews.internalFindViewById(R.id.ivVehicleImage));
        View view_bContinue = hasViews.internalFindViewById(R.id.bContinue);
        // The continue button is optional: without it no listener is set and bContinueClicked is
        // never reached.
        if (view_bContinue != null) {
            view_bContinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehiclePairingView_.this.bContinueClicked();
                }
            });
        }
        // Runs only after all views and the click handler are in place.
        afterViews();
    }
}
