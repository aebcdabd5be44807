/*
 * Instructions that the map logic sends to whatever draws the map. They cover the user's position
 * and heading, a range area, follow mode and camera zoom, 2D or 3D and night or default styles,
 * the destination pin, route highlighting, the vehicle's position, and notices about failures and
 * location progress. Every method returns nothing, so the presenter hands no result back through
 * these calls.
 */
package com.valberex.architecture.component.map.fragment;

import android.location.Location;

import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;

import java.util.List;

public interface MapViewPresenter {
    void showUsersLocation(Location location);

    void followHeading();

    void dontFollowHeading();

    void showRangeBlob(Location location, int range);

    void hideRangeBlob();

    void setFollowLocation();

    void setDontFollowLocation();

    void zoomToRealReach();

    void zoomToStreetLevel();

    void zoomToRoute();

    void zoomToTwoPoint(LatLng start, LatLng dest);

    void setMapStyle2D();

    void setMapStyle3D();

    void setMapNightStyle();

    void setMapDefaultStyle();

    void showDestinationPin(LatLng pinLocation);

    void hideDestinationPin();

    void highlightRoute(int selectedRouteId, List<RouteDetails> routes);

    void hideVehicleLocation();

    void showVehicleLocation(LatLng vehicleLocation, String vehicleImagePath, long timestamp);

    void notifyLocationModuleNotInstalled();

    void notifyRequestFailed(RequestError requestError, String addionalInfo);

    void showLocatingProgress();

    void hideLocatingProgress();
}
