/*
 * Callbacks from the trip detail view: favouriting, sharing, deleting, map readiness, and a point
 * picked on the graph.
 */
package com.valberex.architecture.component.events.trip.fragment;

import com.valberex.architecture.component.events.trip.RouteGraphPoint;

public interface TripDetailViewListener {
    void onFavouriteClicked();

    void onUnfavouriteClicked();

    void onShareClicked();

    void onDeleteTripClicked();

    void onMapReady();

    /**
     * Receives the chosen point together with whatever samples it carries.
     */
    void onTripPointHighlighted(RouteGraphPoint routeGraphPoint);
}
