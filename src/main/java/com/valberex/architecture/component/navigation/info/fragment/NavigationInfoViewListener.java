/*
 * Callbacks from the navigation info view: search text edits, picked addresses and highlighted
 * routes, and the start, cancel and exit buttons. Leaving navigation has two callbacks, one for
 * the click and one for the confirmation.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;

public interface NavigationInfoViewListener {
    void onAddressSearchTextChanged(String text);

    void onRouteHighlighted(RouteDetails routeDetails);

    void onAddressSelectedBySearch(MyAddress address);

    void onStartClicked();

    void onCancelSearchClicked();

    void onExitNavigationClicked();

    void onCancelRouteCalculationClicked();

    void onExitNavigationConfirmed();
}
