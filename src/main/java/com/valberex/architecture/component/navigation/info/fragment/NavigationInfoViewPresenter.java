/*
 * Commands the navigation info view carries out. They switch it between address search, route
 * calculation and navigation, show route options and address suggestions, update the next
 * maneuver, street and progress, and report failures such as a missing location or no routes
 * found. The listener interface carries events the other way.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;

import java.util.ArrayList;
import java.util.List;

public interface NavigationInfoViewPresenter {
    void showAddressSearch();

    void openKeyboard();

    void showCalculatingRouteProgress();

    void hideCalculatingRouteProgress();

    void showDestinationAddress(String text);

    /**
     * Takes the whole list of calculated routes at once, the same type a RouteCalculator delivers
     * on completion.
     */
    void showRouteDetails(List<RouteDetails> routeDetails);

    void displayAddressSuggestions(ArrayList<MyAddress> routeSuggestions);

    void hideRouteDetails();

    void showNavigationInfo();

    void showRouteCalculationInfo();

    void setRouteAngle(Double routeAngle, String maneuverViewType, String maneuverViewModifier, Double roundaboutAngle, String drivingSide);

    void setNextStreetName(String nextStreetName);

    void setPercentageToNextAdvice(float percentageToNextAdvice);

    void showExitNavigationConfirmationDialog();

    void notifyLocationNotAvailable();

    void notifyNoRoutesFound();

    void notifyRouteCalculationFailed();

    void notifyDestinationTooFar();
}
