/*
 * Binds view_trip_saving's children, wires save and cancel, then runs afterViews. Binding happens
 * on the first onFinishInflate, after the constructor's init_ has registered this view with its
 * own notifier. Only the four summary setters are redirected through UiThreadExecutor. The
 * progress, enable and notice methods inherited from TripSavingView still run on whatever thread
 * calls them.
 */
package com.valberex.architecture.view.tripsaving;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Root of view_trip_saving: binds the children declared in that layout and their clicks, then
 * calls afterViews.
 */
public final class TripSavingView_
    extends TripSavingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the lookup and listener setup happen only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TripSavingView_(Context context, AttributeSet attrs) {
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
        // registerOnViewChangedListener adds to the current notifier, hence the swap to this
        // instance's notifier before it and the restore after afterInject.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvAvgSpeed = hasViews.internalFindViewById(R.id.tvAvgSpeed);
        tvAvgSpeedUnit = hasViews.internalFindViewById(R.id.tvAvgSpeedUnit);
        tvMaxSpeed = hasViews.internalFindViewById(R.id.tvMaxSpeed);
        tvMaxSpeedUnit = hasViews.internalFindViewById(R.id.tvMaxSpeedUnit);
        tvDistance = hasViews.internalFindViewById(R.id.tvDistance);
        tvDistanceUnit = hasViews.internalFindViewById(R.id.tvDistanceUnit);
        tvDuration = hasViews.internalFindViewById(R.id.tvDuration);
        // The buttons and progress bar are cast to their own types because the superclass enables,
        // disables and hides them.
        bSaveTrip = ((Button) hasViews.internalFindViewById(R.id.bSaveTrip));
        bCancelTripSaving = ((Button) hasViews.internalFindViewById(R.id.bCancelTripSaving));
        pbSavingTrip = ((ProgressBar) hasViews.internalFindViewById(R.id.pbSavingTrip));
        if (bSaveTrip != null) {
            bSaveTrip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripSavingView_.this.bSaveTripClicked();
                }
            });
        }
        if (bCancelTripSaving != null) {
            bCancelTripSaving.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripSavingView_.this.bCancelTripSavingClicked();
                }
            });
        }
        // Runs once all ten fields and both listeners are set.
        afterViews();
    }

    // The summary values also come from the recording service's timer thread: they reach the views on the UI thread.
    @Override
    public void showAverageSpeed(final String value, final String unit) {
        // super here is TripSavingView's setter, so the queued task does the actual setText; the
        // call returns before the text changes, so a caller reading the views right afterwards
        // sees the old values.
        UiThreadExecutor.runTask("", () -> TripSavingView_.super.showAverageSpeed(value, unit), 0L);
    }

    @Override
    public void showMaxSpeed(final String value, final String unit) {
        UiThreadExecutor.runTask("", () -> TripSavingView_.super.showMaxSpeed(value, unit), 0L);
    }

    @Override
    public void showDistance(final String value, final String unit) {
        UiThreadExecutor.runTask("", () -> TripSavingView_.super.showDistance(value, unit), 0L);
    }

    @Override
    public void showDuration(final String duration) {
        UiThreadExecutor.runTask("", () -> TripSavingView_.super.showDuration(duration), 0L);
    }

}
