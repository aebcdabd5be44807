/*
 * Steers the navigation panel from destination choice to arrival. With no destination it opens
 * address search; a typed query goes to the geocoder, and a chosen address or a passed destination
 * feeds calculateRoute, which checks the current location and distance before asking the route
 * calculator. Results come back through the route calculator callbacks and go to the view,
 * MainActivity, a topic and the listener. During navigation, bound model listeners push turn and
 * progress data to the view and stop navigation when the destination is reached. The route
 * calculation models are shared with other code and are cleared on cancel.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import android.os.Bundle;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity;
import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.geocoder.GeoCoder;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel;
import com.valberex.architecture.component.navigation.routecalculator.RouteCalculator;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;

import java.util.List;
import java.util.Locale;

/**
 * Controller of the navigation panel: destination search, route calculation and choice, and the
 * turn-by-turn info while navigating. Its view is the parent fragment's NavigationInfoView.
 */
public class NavigationInfoFragment extends BaseControllerFragment<NavigationInfoFragmentListener, NavigationInfoViewPresenter>
        implements NavigationInfoViewListener, RouteCalculator.RouteCalculatorListener {

    /**
     * Destinations farther than the geocoder's search radius are refused.
     */
    private static final double MAX_DESTINATION_DISTANCE_METERS = 500000;

    /**
     * Filled from the fragment arguments during injection; null means the fragment was opened
     * without a destination and starts in address search.
     */
    LatLng destinationLatLng;

    LocationModel locationModel;
    RouteCalculationStartModel routeCalculationStartModel;
    RouteCalculationDestinationModel routeCalculationDestinationModel;
    RouteCalculationAddressModel routeCalculationAddressModel;
    NavigationStateModel navigationStateModel;
    NavigationInfoModel navigationInfoModel;
    NextTurnInfoModel nextTurnInfoModel;
    ArriveModel arriveModel;
    GeoCoder geoCoder;
    RouteCalculator routeCalculator;

    @Override
    protected void afterInject() {
        // Makes this fragment the receiver of route results; cancel() sets the listener back to
        // null.
        routeCalculator.setListener(this);
    }

    /**
     * The view is the parent's, created before this runs: search mode without a destination,
     * else the route calculation to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // While navigation is running the panel is left as is: no search and no new route
        // calculation.
        if (navigationStateModel.getData()) {
            return;
        }
        if (destinationLatLng == null) {
            getPresenter().showAddressSearch();
            getPresenter().openKeyboard();
        } else {
            // Shows the raw coordinates as the address text, five decimals with a dot separator
            // whatever the device locale; for example 48.137154, 11.576124 becomes "48.13715,
            // 11.57612".
            routeCalculationAddressModel.setData(String.format(Locale.US, "%.5f, %.5f", destinationLatLng.latitude, destinationLatLng.longitude));
            calculateRoute(destinationLatLng);
        }
    }

    @Override
    protected void bindModels() {
        bind(navigationStateModel, navigationStateBinder);
        bind(nextTurnInfoModel, nextTurnBinder);
        bind(navigationInfoModel, navigationInfoBinder);
        bind(arriveModel, arriveBinder);
    }

    private final ObservableListener navigationStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // True switches the view to turn-by-turn info, false back to the route calculation
            // panel.
            if (navigationStateModel.getData()) {
                getPresenter().showNavigationInfo();
            } else {
                getPresenter().showRouteCalculationInfo();
            }
        }
    };

    private final ObservableListener nextTurnBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Turn updates without data are ignored, so the last shown turn stays on screen.
            if (nextTurnInfoModel.isDataAvailable()) {
                NextTurnInfoModel.Entity turn = nextTurnInfoModel.getData();
                // The turn angle is widened to double for the presenter; the other fields pass
                // through unchanged.
                getPresenter().setRouteAngle((double) turn.turnDegrees, turn.maneuverViewType, turn.maneuverViewModifier, turn.roundaboutAngle, turn.drivingSide);
                getPresenter().setNextStreetName(turn.getNextStreetName());
            }
        }
    };

    private final ObservableListener navigationInfoBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Only available progress data reaches the view; an update without data leaves the
            // last percentage shown.
            if (navigationInfoModel.isDataAvailable()) {
                getPresenter().setPercentageToNextAdvice(navigationInfoModel.getData().getPercentageToNextAdvice());
            }
        }
    };

    /**
     * Arriving at the destination ends the navigation.
     */
    private final ObservableListener arriveBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Both flags must be true, so an arrival reported while no navigation runs requests no
            // stop.
            if (arriveModel.getData() && navigationStateModel.getData()) {
                getListener().onStopNavigationRequested();
            }
        }
    };

    private void calculateRoute(LatLng destination) {
        // Stored before the checks below, so the destination model and the shown address are set
        // even when no route is calculated.
        routeCalculationDestinationModel.setData(destination);
        getPresenter().showDestinationAddress(routeCalculationAddressModel.getData());
        // Without a current position no start can be set, so the user is told and nothing is
        // calculated.
        if (!locationModel.isDataAvailable()) {
            getPresenter().notifyLocationNotAvailable();
            return;
        }
        LatLng start = new LatLng(locationModel.getData().getLatitude(), locationModel.getData().getLongitude());
        // The straight distance from the current position is compared with the 500000 m limit; a
        // destination 600 km away is refused before any route request.
        if (Utils.calculateDistance(start.latitude, start.longitude, destination.latitude, destination.longitude) > MAX_DESTINATION_DISTANCE_METERS) {
            getPresenter().notifyDestinationTooFar();
            return;
        }
        // The start is stored only once both checks pass, right before the calculation begins.
        routeCalculationStartModel.setData(start);
        getPresenter().showCalculatingRouteProgress();
        // The routing profile comes from a string resource, so it can differ by build
        // configuration.
        routeCalculator.startRouteCalculation(getContext(), start, destination, getString(R.string.config_route_profile));
    }

    @Override
    public void onRouteCalculationComplete(List<RouteDetails> routes) {
        // Results that arrive while no presenter is available are dropped.
        if (getPresenter() == null) {
            return;
        }
        getPresenter().hideCalculatingRouteProgress();
        // An empty result list shows a notice and skips MainActivity, the topic and the listener.
        if (routes.isEmpty()) {
            getPresenter().notifyNoRoutesFound();
            return;
        }
        ((MainActivity) getActivity()).setRoutes(routes);
        getPresenter().showRouteDetails(routes);
        // Published only after MainActivity has the routes and the view shows them, so topic
        // subscribers find them in place.
        topicHandler.publish(Topic.ROUTE_CALCULATION_COMPLETE);
        getListener().onRouteCalculationComplete();
    }

    @Override
    public void onRouteCalculationFailed() {
        if (getPresenter() == null) {
            return;
        }
        getPresenter().hideCalculatingRouteProgress();
        getPresenter().notifyRouteCalculationFailed();
    }

    @Override
    public void onAddressSearchTextChanged(String text) {
        // Suggestions are biased toward the current position when it is known; otherwise the
        // geocoder gets null and searches without a position.
        LatLng near = locationModel.isDataAvailable()
                ? new LatLng(locationModel.getData().getLatitude(), locationModel.getData().getLongitude()) : null;
        geoCoder.geocode(text, near, addresses -> {
            // The presenter is checked again when the answer arrives, since it may be gone by
            // then; suggestions are then dropped.
            if (getPresenter() != null) {
                getPresenter().displayAddressSuggestions(addresses);
            }
        });
    }

    @Override
    public void onAddressSelectedBySearch(MyAddress address) {
        // Stores the address text first, because calculateRoute shows it from this model.
        routeCalculationAddressModel.setData(address.toString());
        calculateRoute(address.getPosition());
    }

    @Override
    public void onRouteHighlighted(RouteDetails routeDetails) {
        // Only the route's id goes out on the topic, not the route itself.
        topicHandler.publish(Topic.ROUTE_HIGHLIGHTED, routeDetails.getId());
    }

    @Override
    public void onStartClicked() {
        // The route choice panel is hidden before the listener starts navigation.
        getPresenter().hideRouteDetails();
        getListener().onNavigationStarted();
    }

    @Override
    public void onCancelSearchClicked() {
        cancel();
    }

    @Override
    public void onCancelRouteCalculationClicked() {
        cancel();
    }

    private void cancel() {
        // Detached first, so a route result that comes in afterwards does not reach this fragment.
        routeCalculator.setListener(null);
        // Clears destination and address; the start model keeps its last value.
        routeCalculationDestinationModel.clear();
        routeCalculationAddressModel.clear();
        // Leaves removing the panel to the host.
        getListener().hideNavigationInfoFragment();
    }

    @Override
    public void onExitNavigationClicked() {
        // Only asks for confirmation; navigation stops in onExitNavigationConfirmed.
        getPresenter().showExitNavigationConfirmationDialog();
    }

    @Override
    public void onExitNavigationConfirmed() {
        // Same stop request as on arrival, so both exits end in the same place.
        getListener().onStopNavigationRequested();
    }
}
