/*
 * Operations the trip detail screen offers: drawing or hiding the route, loading and deleting
 * indicators, button visibility, detail text, the sample graph, and a readout for one highlighted
 * point.
 */
package com.valberex.architecture.component.events.trip.fragment;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;

import java.util.HashMap;
import java.util.List;

public interface TripDetailViewPresenter {
    /**
     * The route arrives as an encoded polyline string that the view decodes itself.
     */
    void showTripRoute(String encodedPolyLine);

    void hideTripRoute();

    void showLoading();

    void showTripDetails(HashMap<String, String> tripDetails);

    void hideTripGraphView();

    /**
     * The sample arrays are passed side by side, with latLngData giving a position for each graph
     * point and heightUnits labelling the heights.
     */
    void showTripGraphView(int[] heightData, String heightUnits, Double[] speedData, Integer[] socData, Double[] torqueData, Double[] cadenceData, List<LatLng> latLngData);

    void showDeleteButton();

    void hideDeleteButton();

    void showFavouriteButton();

    void showUnfavouriteButton();

    void notifyRequestFailed(RequestError error, String requestId);

    void onResume();

    void onPause();

    void showDeletingTrip();

    void hideDeletingTrip();

    /**
     * Each value comes as display text paired with its unit label, except soc, which is passed as
     * an Integer.
     */
    void highLightTripPoint(LatLng latLng, Integer soc, String socUnits, String shortDistanceUnit, String speed, String speedUnits,
                            String torque, String torqueUnits, String cadence, String cadenceUnits, String height, String heightUnits);
}
