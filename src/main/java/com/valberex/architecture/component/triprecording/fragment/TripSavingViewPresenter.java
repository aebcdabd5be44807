/*
 * Display side of the trip-saving screen: speeds and distance come as separate value and unit
 * strings, duration as one string, plus saving progress and a failed-upload notice.
 */
package com.valberex.architecture.component.triprecording.fragment;

import com.valberex.architecture.component.network.network.RequestError;

public interface TripSavingViewPresenter {
    void showAverageSpeed(String value, String unit);

    void showMaxSpeed(String value, String unit);

    void showDistance(String value, String unit);

    void showDuration(String duration);

    void showSavingTripProgress();

    void hideSavingTripProgress();

    void notifyTripUploadFailedSavedLocally(RequestError requestError);
}
