/*
 * Connects application models to the MapView through a presenter: bindModels attaches one listener
 * per concern, and each listener reads its models and tells the presenter to show, hide or restyle
 * map elements. Active trip recording or navigation switches the map to 3D with heading follow,
 * clears any vehicle position and hides the range blob. The vehicle position is fetched on demand
 * with a GET to the vehicle's location link. Topics subscribed in onActivityCreated change zoom
 * and follow mode.
 */
package com.valberex.architecture.component.map.fragment;

import android.os.Bundle;

import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.bluetooth.data.VehicleLocation;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.map.model.FollowLocationModel;
import com.valberex.architecture.component.map.model.UserWaitingLocationModel;
import com.valberex.architecture.component.map.model.VehicleLocationModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.shared.topic.TopicListener;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.view.map.MapView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MapFragment extends BaseControllerFragment<MapFragmentListener, MapViewPresenter> implements MapViewListener {

  /**
   * Tag under which MapFragmentWrapper adds this fragment and later looks it up to avoid adding a
   * second copy.
   */
  public static final String MAP_VIEW_FRAGMENT_TAG = "com.valberex.architecture.activity.main.MainActivity.MAP_FRAGMENT";

  CMBTWrapper                      cmbtWrapper;
  UserVehicleModel                 userVehicleModel;
  VehicleLocationModel             vehicleLocationModel;
  RouteCalculationDestinationModel routeCalculationDestinationModel;
  FollowLocationModel              followLocationModel;
  LocationModel                    locationModel;
  UserWaitingLocationModel         userWaitingLocationModel;
  ApiKeyModel                      apiKeyModel;
  TripRecordingStateModel          tripRecordingStateModel;
  NavigationStateModel             navigationStateModel;
  VolleyHandler                    volleyHandler;
  HeaderHelper                     headerHelper;
  NightStateModel                  nightStateModel;
  UserModel                        userModel;

  /**
   * Registers this fragment for map callbacks; requireView throws if the view has not been created
   * yet.
   */
  void afterViews() {
    MapView view = (MapView) requireView();
    view.setListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    MapView view = (MapView) requireView();
    // The MapView gets the lifecycle call after the fragment's own super call; onPause mirrors
    // this.
    view.onResume();
  }

  @Override public void onPause() {
    super.onPause();
    MapView view = (MapView) requireView();
    view.onPause();
  }

  /**
   * Each binder listens to every observable in its array, so a change to either trip recording or
   * navigation state re-runs the style, vehicle-clearing and heading binders together.
   */
  @Override protected void bindModels() {
    bind(nightStateModel, nightModeBinder);
    bind(new Observable[] { tripRecordingStateModel, navigationStateModel }, mapStyleBinder);
    bind(new Observable[] { tripRecordingStateModel, navigationStateModel }, vehicleLocationStateBinder);
    bind(new Observable[] { tripRecordingStateModel, navigationStateModel }, headingBinder);
    bind(locationModel, locationBinder);
    bind(new Observable[] { followLocationModel, vehicleLocationModel }, followerModeBinder);
    // The range blob also reacts to location and state changes, not just to new range values.
    bind(new Observable[] { locationModel, cmbtWrapper.getObs(Metric.range), tripRecordingStateModel, navigationStateModel }, rangeBlobBinder);
    bind(routeCalculationDestinationModel, destinationPinBinder);
    bind(new Observable[] { vehicleLocationModel, userVehicleModel }, vehicleLocationBinder);
  }

  /**
   * Skips the refresh when no presenter is attached.
   */
  @Override public void onMapReady() {
    if (getPresenter() != null) {
      updateView();
    }
  }

  /**
   * Any manual map interaction stops following the user and cancels the wait for a first fix, so a
   * later fix will not switch following back on.
   */
  @Override public void onUserInteracted() {
    followLocationModel.setData(false);
    userWaitingLocationModel.setData(false);
  }

  @Override public void onLocationSelected(LatLng latLng) {
    getListener().onLocationSelectedOnMap(latLng);
  }

  @Override public void onRefreshVehicleLocationClicked() {
    requestVehicleLocation();
  }

  @Override public void onVehicleLocationCalloutClicked() {
    // Dropping the stored position leads vehicleLocationBinder into its hide branch.
    vehicleLocationModel.clear();
  }

  public void showVehicleLocation() {
    requestVehicleLocation();
  }

  /**
   * Shows a progress indicator, then queues a GET to the vehicle's location link with the shared
   * headers; both the success and error callbacks hide the indicator before reporting.
   * userVehicleModel must hold data, since the link is read from it.
   */
  private void requestVehicleLocation() {
    getPresenter().showLocatingProgress();
    volleyHandler.getRequestQueue().add(new GetRequest<>(getLocationLink(userVehicleModel),
        VehicleLocation.class,
        headerHelper.getHeaders(),
        response -> {
          getPresenter().hideLocatingProgress();
          // A null body is reported as the location module not being installed rather than as an
          // error.
          if (response == null) {
            getPresenter().notifyLocationModuleNotInstalled();
          } else {
            // Clears first so the response replaces any earlier position.
            vehicleLocationModel.clear();
            vehicleLocationModel.setData(response);
          }
        },
        (error, requestError) -> {
          Utils.logd("Location Test Error : " + error);
          getPresenter().hideLocatingProgress();
          // A null error is reported with the text "null" so the message is never missing.
          getPresenter().notifyRequestFailed(requestError, error == null ? "null" : error.toString());
        }));
  }

  private String getLocationLink(UserVehicleModel model) {
    return model.getData().getLink("location");
  }

  private final ObservableListener vehicleLocationBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      // The marker needs both the position and the vehicle data for its image link; if either is
      // missing it is hidden.
      if (vehicleLocationModel.isDataAvailable() && userVehicleModel.isDataAvailable()) {
        getPresenter().showVehicleLocation(new LatLng(vehicleLocationModel.getData().getLat(),
            vehicleLocationModel.getData().getLng()), userVehicleModel.getData().getLink("image"),
            vehicleLocationModel.getData().getTimestamp());
      } else {
        getPresenter().hideVehicleLocation();
      }
    }
  };

  private final ObservableListener destinationPinBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      if (routeCalculationDestinationModel.isDataAvailable()) {
        getPresenter().showDestinationPin(routeCalculationDestinationModel.getData());
      } else {
        getPresenter().hideDestinationPin();
      }
    }
  };

  private final ObservableListener rangeBlobBinder = new ObservableListener() {
    private Disposable rangeSubscription;

    @Override public void onDataChanged() {

      // Every change replaces the previous subscription to the range metric, registered for disposal
      // with the fragment. The blob shows only with a known location, a positive range, and neither trip
      // recording nor navigation active.
      if (rangeSubscription != null) {
        rangeSubscription.dispose();
      }
      // Each emitted range value is checked: a range of 0, no known location, or active recording
      // or navigation hides the blob, while 250 with a known location and both states off shows it
      // with the value 250.
      rangeSubscription = cmbtWrapper.get(Metric.range).subscribe(new Consumer<VehicleDataModel>() {
        @Override public void accept(VehicleDataModel vehicleDataModel) throws Exception {
          if (getPresenter() != null && locationModel.isDataAvailable() && vehicleDataModel.isDataAvailable()
              && !tripRecordingStateModel.getData() && !navigationStateModel.getData()
              && vehicleDataModel.getData().intValue() > 0) {
            getPresenter().showRangeBlob(locationModel.getData(), vehicleDataModel.getData().intValue());
          } else {
            // The presenter is checked for null since emissions may arrive when none is attached.
            MapViewPresenter presenter = getPresenter();
            if (presenter != null) {
              presenter.hideRangeBlob();
            }
          }
        }
      });
      // Registered with the fragment so the latest subscription is also disposed with it, not only
      // when replaced.
      addDisposable(rangeSubscription);
    }
  };

  private final ObservableListener followerModeBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      // Only followLocationModel decides the mode; a vehicle location change just re-applies the
      // current one.
      if (followLocationModel.getData()) {
        Utils.logd("Follow mode On");
        getPresenter().setFollowLocation();
      } else {
        Utils.logd("Follow mode Off");
        getPresenter().setDontFollowLocation();
      }
    }
  };

  private final ObservableListener locationBinder = new ObservableListener() {
    @Override public void onDataChanged() {

      // Consumes the waiting flag on the first available fix, clearing it before follow mode is
      // turned on, so later fixes only move the user marker. For example, the flag set at activity
      // creation makes the first fix turn following on, unless a pan cleared it first.
      if (locationModel.isDataAvailable() && userWaitingLocationModel.getData()) {
        userWaitingLocationModel.setData(false);
        followLocationModel.setData(true);
      }

      if (locationModel.isDataAvailable()) {
        getPresenter().showUsersLocation(locationModel.getData());
      }
    }
  };

  private final ObservableListener headingBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      // Heading follow and the 3D style below use the same rule: on while trip recording or
      // navigation is active.
      if (tripRecordingStateModel.getData() || navigationStateModel.getData()) {
        getPresenter().followHeading();
      } else {
        getPresenter().dontFollowHeading();
      }
    }
  };

  private final ObservableListener mapStyleBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      if (tripRecordingStateModel.getData() || navigationStateModel.getData()) {
        getPresenter().setMapStyle3D();
      } else {
        getPresenter().setMapStyle2D();
      }
    }
  };

  private final ObservableListener vehicleLocationStateBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      // Starting trip recording or navigation removes a displayed vehicle position; ending them
      // does not restore it.
      if (vehicleLocationModel.isDataAvailable() && (tripRecordingStateModel.getData() || navigationStateModel.getData())) {
        vehicleLocationModel.clear();
      }
    }
  };

  private final ObservableListener nightModeBinder = new ObservableListener() {
    @Override public void onDataChanged() {
      if (nightStateModel.getData()) {
        getPresenter().setMapNightStyle();
      } else {
        getPresenter().setMapDefaultStyle();
      }
    }
  };

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set before any fix is handled so the first location turns follow mode on; onUserInteracted
    // clears it.
    userWaitingLocationModel.setData(true);

    // Topic callbacks can arrive without a presenter, so zoom requests are dropped then.
    topicHandler.subscribe(Topic.FOLLOW_CLICKED, data -> {
      if (getPresenter() != null) {
        getPresenter().zoomToStreetLevel();
      }
    });

    topicHandler.subscribe(Topic.FOLLOW_CLICKED_WHILE_FOLLOWING, data -> {
      if (getPresenter() != null) {
        getPresenter().zoomToRealReach();
      }
    });

    topicHandler.subscribe(Topic.ROUTE_HIGHLIGHTED, (TopicListener<Integer>) id -> {
      if (getPresenter() != null) {
        // The host activity must be a MainActivity, since the routes to highlight are read from
        // it.
        getPresenter().highlightRoute(id, ((MainActivity) getActivity()).getRoutes());
      }
    });

    topicHandler.subscribe(Topic.ROUTE_CALCULATION_COMPLETE, data -> {
      if (getPresenter() != null) {
        getPresenter().zoomToRoute();
      }
    });

    // Both the start and the stop of navigation turn following on.
    topicHandler.subscribe(Topic.NAVIGATION_STARTED, data -> followLocationModel.setData(true));
    topicHandler.subscribe(Topic.NAVIGATION_STOPPED, data -> followLocationModel.setData(true));

    topicHandler.subscribe(Topic.TRIP_RECORDING_STARTED, data -> {
      // Following is set even without a presenter; only the zoom is skipped.
      followLocationModel.setData(true);
      if (getPresenter() != null) {
        getPresenter().zoomToStreetLevel();
      }
    });
  }
}
