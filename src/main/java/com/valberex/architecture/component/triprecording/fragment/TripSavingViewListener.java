/*
 * Receives the cancel and save taps from the trip-saving screen.
 */
package com.valberex.architecture.component.triprecording.fragment;

public interface TripSavingViewListener {
    void onCancelTripSavingClicked();

    void onSaveTripClicked();
}
