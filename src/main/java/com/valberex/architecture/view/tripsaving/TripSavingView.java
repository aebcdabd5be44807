/*
 * Shows the finished-trip summary that a presenter passes in as value and unit strings, and
 * forwards the save and cancel clicks to a TripSavingViewListener. While saving runs, the progress
 * bar is shown and both buttons are disabled. Neither click can fire again until
 * hideSavingTripProgress re-enables them.
 */
package com.valberex.architecture.view.tripsaving;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.triprecording.fragment.TripSavingViewListener;
import com.valberex.architecture.component.triprecording.fragment.TripSavingViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * Summary of the finished trip (average and max speed, distance, duration) with save and cancel.
 */
public class TripSavingView extends BaseView implements TripSavingViewPresenter {

    TextView tvAvgSpeed;
    TextView tvAvgSpeedUnit;
    TextView tvMaxSpeed;
    TextView tvMaxSpeedUnit;
    TextView tvDistance;
    TextView tvDistanceUnit;
    TextView tvDuration;
    Button bSaveTrip;
    Button bCancelTripSaving;
    ProgressBar pbSavingTrip;

    /**
     * Must be set before a click arrives; both click methods call it without a null check.
     */
    private TripSavingViewListener listener;

    public TripSavingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TripSavingViewListener listener) {
        this.listener = listener;
    }

    void bSaveTripClicked() {
        listener.onSaveTripClicked();
    }

    void bCancelTripSavingClicked() {
        listener.onCancelTripSavingClicked();
    }

    /**
     * Each of these setters writes the value and its unit into separate text views; showDuration
     * takes one preformatted string.
     */
    @Override
    public void showAverageSpeed(String value, String unit) {
        tvAvgSpeed.setText(value);
        tvAvgSpeedUnit.setText(unit);
    }

    @Override
    public void showMaxSpeed(String value, String unit) {
        tvMaxSpeed.setText(value);
        tvMaxSpeedUnit.setText(unit);
    }

    @Override
    public void showDistance(String value, String unit) {
        tvDistance.setText(value);
        tvDistanceUnit.setText(unit);
    }

    @Override
    public void showDuration(String duration) {
        tvDuration.setText(duration);
    }

    @Override
    public void showSavingTripProgress() {
        pbSavingTrip.setVisibility(View.VISIBLE);
        bSaveTrip.setEnabled(false);
        bCancelTripSaving.setEnabled(false);
    }

    @Override
    public void hideSavingTripProgress() {
        pbSavingTrip.setVisibility(View.GONE);
        bSaveTrip.setEnabled(true);
        bCancelTripSaving.setEnabled(true);
    }

    @Override
    public void notifyTripUploadFailedSavedLocally(RequestError requestError) {
        // The request error is not inspected: every failed upload reported here gets the same long
        // saved-locally notice.
        notifyLong(R.string.text_trip_saved_locally);
    }
}
