/*
 * Shows one trip's figures, route, elevation graph and action buttons, and sends the delete,
 * favourite, unfavourite and share requests for that trip. When the activity is created it clears
 * the shared models and queues a caching GET of the trip URL. Each result fills the trip model and
 * the three link models, and the bound listeners then redraw the presenter from those models.
 * Favourite and unfavourite posts go one at a time behind a single in-progress flag. The trip they
 * return refreshes the link models, so the button follows the links the server sends back.
 */
package com.valberex.architecture.component.events.trip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.tripdetail.TripDetailActivity_;
import com.valberex.architecture.component.events.domain.Trip;
import com.valberex.architecture.component.events.model.SharableImage;
import com.valberex.architecture.component.events.model.TripDetailFavouriteUrlModel;
import com.valberex.architecture.component.events.model.TripDetailModel;
import com.valberex.architecture.component.events.model.TripDetailUnFavouriteUrlModel;
import com.valberex.architecture.component.events.model.TripSharableImageUrlModel;
import com.valberex.architecture.component.events.trip.RouteGraphPoint;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.CacheResponseListener;
import com.valberex.architecture.component.network.network.CachingGetRequest;
import com.valberex.architecture.component.network.network.ValberexErrorListener;
import com.valberex.architecture.component.network.network.DeleteRequest;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TripDetailFragment extends BaseControllerFragment<TripDetailActivity_, TripDetailViewPresenter> implements TripDetailViewListener {
    /**
     * Set when a favourite or unfavourite POST is queued and cleared by its response or by the
     * shared error listener. While it is set, clicks on either button are ignored. A failed share
     * request also clears it, because that request uses the same error listener.
     */
    private boolean favouriteUnfavouriteRequestInProgress;

    VolleyHandler volleyHandler;

    HeaderHelper headerHelper;

    /**
     * Trip resource URL, filled in from the fragment arguments during injection; the detail
     * request reads only this address.
     */
    String tripDetailUrl;

    TripSharableImageUrlModel tripSharableImageUrlModel;

    TripDetailFavouriteUrlModel tripDetailFavouriteUrlModel;

    TripDetailUnFavouriteUrlModel tripDetailUnFavouriteUrlModel;

    TripDetailModel tripDetailModel;

    // Bindings
    private final ObservableListener tripRouteBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The route is drawn only when a trip is loaded and it carries a polyline; in every
            // other case the map route is hidden.
            if (tripDetailModel.isDataAvailable() && tripDetailModel.getData().getPolyline() != null) {
                getPresenter().showTripRoute(tripDetailModel.getData().getPolyline());
            } else {
                getPresenter().hideTripRoute();
            }
        }
    };

    private final ObservableListener tripDetailsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Until a trip arrives the presenter shows its loading state instead of the detail
            // figures.
            if (!tripDetailModel.isDataAvailable()) {
                getPresenter().showLoading();
            } else {
                showTripDetails(tripDetailModel.getData());
            }
        }
    };

    private final ObservableListener tripGraphViewBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The graph needs a loaded trip, a polyline and at least one height sample. For
            // example, a trip with a polyline but an empty heights array hides the graph.
            if (tripDetailModel.isDataAvailable() && tripDetailModel.getData().getPolyline() != null && tripDetailModel.getData().heights.length > 0) {
                showTripGraphView(tripDetailModel);
            } else {
                getPresenter().hideTripGraphView();
            }
        }
    };

    private final ObservableListener deleteButtonBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Delete is offered only when the trip's self link lists the DELETE method, so the
            // server's link data decides whether the button appears.
            if (tripDetailModel.isDataAvailable() && tripDetailModel.getData().linkHasMethod("self", "DELETE")) {
                getPresenter().showDeleteButton();
            } else {
                getPresenter().hideDeleteButton();
            }
        }
    };

    private final ObservableListener favouriteButtonBinder = new ObservableListener() {

        @Override
        public void onDataChanged() {
            // The favourite link wins when both links are present. When neither link exists, the
            // button is left as it was.
            if (tripDetailFavouriteUrlModel.isDataAvailable()) {
                getPresenter().showFavouriteButton();
            } else if (tripDetailUnFavouriteUrlModel.isDataAvailable()) {
                getPresenter().showUnfavouriteButton();
            }
        }
    };


    // Listeners
    private final ValberexErrorListener errorListener = new ValberexErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError, RequestError error) {
            // One listener serves the favourite, unfavourite and share requests. Whichever request
            // failed, it clears the in-progress flag and hides the share overlay. The link models
            // are not touched, so they still hold the links from before the click.
            Utils.loge(error.toString() + " > " + volleyError.toString());
            favouriteUnfavouriteRequestInProgress = false;
            hideProgressOverlay();
            getPresenter().notifyRequestFailed(error, volleyError.toString());
            updateView();
        }
    };

    private final Response.Listener<Trip> favouriteUnFavouriteRequestListener = new Response.Listener<Trip>() {
        @Override
        public void onResponse(Trip response) {
            // Only the link models are refreshed from the returned trip. Through the binding this
            // redraws the favourite button from the server's new links; the trip model keeps the
            // details loaded earlier.
            favouriteUnfavouriteRequestInProgress = false;
            tripDetailFavouriteUrlModel.setData(response.getLink("favourite"));
            tripDetailUnFavouriteUrlModel.setData(response.getLink("unfavourite"));
            tripSharableImageUrlModel.setData(response.getLink("shareable_image"));
        }
    };

    private final Response.Listener<SharableImage> shareTripRequestListener = response -> {
        // Closes the overlay opened in onShareClicked before the returned image value is handed to
        // the share chooser.
        Utils.logd("Share response = "+ response);
        hideProgressOverlay();
        shareImage(response);
    };

    // Init
    @Override
    protected void bindModels() {
        // The four trip-driven binders watch tripDetailModel. favouriteButtonBinder watches both
        // link models, because a change to either one can switch the button.
        bind(tripDetailModel, deleteButtonBinder, tripDetailsBinder, tripGraphViewBinder, tripRouteBinder);
        bind(new Observable[]{tripDetailUnFavouriteUrlModel, tripDetailFavouriteUrlModel}, favouriteButtonBinder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get trip details
        tripDetailFavouriteUrlModel.clear();
        tripDetailUnFavouriteUrlModel.clear();
        tripDetailModel.clear();

        // Both callbacks set the same four models, so whichever result arrives later replaces what
        // the earlier one stored.
        CachingGetRequest<Trip> getRequest = new CachingGetRequest<>(tripDetailUrl, Trip.class, headerHelper.getHeaders(), volleyHandler.getCacheStorage(), new CacheResponseListener<Trip>() {
            @Override
            public void onCacheAvailable(Trip trip) {

                tripDetailModel.setData(trip);
                tripDetailFavouriteUrlModel.setData(trip.getLink("favourite"));
                tripDetailUnFavouriteUrlModel.setData(trip.getLink("unfavourite"));
                tripSharableImageUrlModel.setData(trip.getLink("shareable_image"));
            }

            @Override
            public void onResponse(Trip trip) {
                tripDetailModel.setData(trip);
                tripDetailFavouriteUrlModel.setData(trip.getLink("favourite"));
                tripDetailUnFavouriteUrlModel.setData(trip.getLink("unfavourite"));
                tripSharableImageUrlModel.setData(trip.getLink("shareable_image"));
            }
        }, (error, requestError) -> {
            // getPresenter() may be null by the time the error arrives, so the report is skipped
            // then. A null VolleyError is reported as the text null.
            if (getPresenter()!= null) {
                getPresenter().notifyRequestFailed(requestError, error == null ? "null"
                        : error.toString());
            }
        });
        volleyHandler.getRequestQueue().add(getRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    public void onDeleteTripClicked() {
        // The deleting state is shown before the request is queued; the DELETE targets the trip's
        // self link.
        getPresenter().showDeletingTrip();
        DeleteRequest deleteRequest = new DeleteRequest(tripDetailModel.getData().getLink("self"), headerHelper.getHeaders(), response -> {
            // The trip id is published on EVENT_DELETED before the activity finishes, so
            // subscribers learn of the removal.
            topicHandler.publish(Topic.EVENT_DELETED, tripDetailModel.getData().getId());
            getActivity().finish();
            getPresenter().hideDeletingTrip();
        }, (error, requestError) -> {
            getPresenter().notifyRequestFailed(requestError, error.toString());
            getPresenter().hideDeletingTrip();
        });
        volleyHandler.getRequestQueue().add(deleteRequest);
    }

    @Override
    public void onFavouriteClicked() {
        // The button is swapped to unfavourite before the POST is sent. The click is ignored while
        // a request is in flight or when no favourite link is stored.
        if (!favouriteUnfavouriteRequestInProgress && tripDetailFavouriteUrlModel.isDataAvailable()) {
            getPresenter().showUnfavouriteButton();
            favouriteUnfavouriteRequestInProgress = true;
            // The POST carries no body and expects a Trip back.
            // favouriteUnFavouriteRequestListener copies that trip's links into the link models.
            PostRequest<Trip> favouriteRequest = new PostRequest<>(tripDetailFavouriteUrlModel.getData(), null, Trip.class, headerHelper.getHeaders(), favouriteUnFavouriteRequestListener, errorListener);
            volleyHandler.getRequestQueue().add(favouriteRequest);
        }
    }

    @Override
    public void onUnfavouriteClicked() {
        // Mirrors onFavouriteClicked: the button is swapped to favourite first, and the click is
        // ignored while busy or when no unfavourite link is stored.
        if (!favouriteUnfavouriteRequestInProgress && tripDetailUnFavouriteUrlModel.isDataAvailable()) {
            getPresenter().showFavouriteButton();
            favouriteUnfavouriteRequestInProgress = true;
            PostRequest<Trip> unfavouriteRequest = new PostRequest<>(tripDetailUnFavouriteUrlModel.getData(), null, Trip.class, headerHelper.getHeaders(), favouriteUnFavouriteRequestListener, errorListener);
            volleyHandler.getRequestQueue().add(unfavouriteRequest);
        }
    }

    @Override
    public void onShareClicked() {
        showProgressOverlay();
        Map<String, String> headers = headerHelper.getHeaders();
        // Requests four statistics as repeated key parameters, with the unit system fixed to
        // metric.
        String apiUrl = tripSharableImageUrlModel.getData() + "?key=avgSpeed&key=distance&key=duration&key=maxSpeed&dataUnitSystem=metric";
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UST"), Locale.getDefault());
        Date date = calendar.getTime();

        // Send the device's timezone offset.
        SimpleDateFormat timeZoneFormatter = new SimpleDateFormat("Z");
        String timeZoneString = timeZoneFormatter.format(date);

        headers.put("X-Timezone-Offset", timeZoneString);

        GetRequest<SharableImage> getRequest = new GetRequest<>(apiUrl, SharableImage.class, headers, shareTripRequestListener, errorListener);
        volleyHandler.getRequestQueue().add(getRequest);

    }

    @Override
    public void onMapReady() {
        updateView();
    }

    @Override
    public void onTripPointHighlighted(RouteGraphPoint routeGraphPoint) {
        // Missing readings fall back to defaults instead of failing: a null state of charge
        // becomes 0, and a null speed, torque or cadence becomes the text 0.0. Height is always
        // printed.
        getPresenter().highLightTripPoint(routeGraphPoint.getLatLng(), routeGraphPoint.getSoc()
                        != null ? routeGraphPoint.getSoc().intValue() : 0, unitPrinter.printSocUnits(),
                unitPrinter.printShortDistanceUnit(),
                routeGraphPoint.getSpeed() != null
                        ? unitPrinter.printSpeed(routeGraphPoint.getSpeed().doubleValue()) : "0.0", unitPrinter.printSpeedUnit(),
                routeGraphPoint.getTorque() != null
                        ? unitPrinter.printTorque(routeGraphPoint.getTorque().doubleValue()) : "0.0", unitPrinter.printTorqueUnit(),
                routeGraphPoint.getCadence() != null
                        ? unitPrinter.printAvgCadence(routeGraphPoint.getCadence().doubleValue()) : "0.0", unitPrinter.printCadenceUnit(),
                unitPrinter.printShortDistance(routeGraphPoint.getHeightInMeters()),
                unitPrinter.printShortDistanceUnit());
    }

    private void showTripDetails(Trip trip) {
        // Each key names a field for the presenter. Each value is the printed number, one space,
        // then the unit text. For example, if the printer returned 12.3 and km, DISTANCE would be
        // 12.3 km.
        HashMap<String, String> tripDetails = new HashMap<>();

        tripDetails.put("DURATION", unitPrinter.printDuration(trip.getDurationInMillis()));
        tripDetails.put("DISTANCE", String.format("%s %s", unitPrinter.printLongDistance(trip.getDistanceInMeters().intValue()), unitPrinter.printLongDistanceUnit()));
        // The speeds are truncated to whole numbers before printing, so an average of 23.8 is
        // printed from 23. The distances and altitudes below are also cut to int.
        tripDetails.put("AVG_SPEED", String.format("%s %s", unitPrinter.printSpeed(Double.valueOf(trip.getAvgSpeed()).intValue()), unitPrinter.printSpeedUnit()));
        tripDetails.put("MAX_SPEED", String.format("%s %s", unitPrinter.printSpeed(Double.valueOf(trip.getMaxSpeed()).intValue()), unitPrinter.printSpeedUnit()));
        tripDetails.put("TOT_ASCENT", String.format("%s %s", unitPrinter.printShortDistance(trip.getTotalAscent().intValue()), unitPrinter.printShortDistanceUnit()));
        tripDetails.put("TOT_DESCENT", String.format("%s %s", unitPrinter.printShortDistance(trip.getTotalDescent().intValue()), unitPrinter.printShortDistanceUnit()));
        tripDetails.put("MAX_ALTITUDE", String.format("%s %s", unitPrinter.printShortDistance(trip.getMaxAltitude().intValue()), unitPrinter.printShortDistanceUnit()));
        tripDetails.put("MIN_ALTITUDE", String.format("%s %s", unitPrinter.printShortDistance(trip.getMinAltitude().intValue()), unitPrinter.printShortDistanceUnit()));
        tripDetails.put("AVG_TORQUE", String.format("%s %s", unitPrinter.printTorque(trip.avgTorque()), unitPrinter.printTorqueUnit()));
        tripDetails.put("BAT_CONSUMPTION", String.format("%s %s", unitPrinter.printBatteryConsumption(trip.batConsumption()), unitPrinter.printPercentageUnit()));
        tripDetails.put("CAL_BURNED", String.format("%s %s", unitPrinter.printCalsBurned(trip.calBurned()), unitPrinter.printKCalUnit()));
        tripDetails.put("AVG_CADENCE", String.format("%s %s", unitPrinter.printAvgCadence(trip.avgCadence()), unitPrinter.printCadenceUnit()));
        tripDetails.put("TRIP_ECONOMY", String.format("%s %s", unitPrinter.printTripEconomy(trip.tripEconomy()), unitPrinter.printEconomyUnit()));
        tripDetails.put("CO2_SAVED", String.format("%s %s", unitPrinter.printCo2Saved(trip.co2Saved()), unitPrinter.printCo2Unit()));

        getPresenter().showTripDetails(tripDetails);
    }

    private void showTripGraphView(TripDetailModel trip) {
        if (trip.getHeights() != null) {
            // Each stored height is converted to the user's short-distance unit and rounded to the
            // nearest whole number, so a converted 12.5 becomes 13.
            int[] heights = new int[trip.getHeights().length];
            for (int i = 0; i < heights.length; i++) {
                heights[i] = (int) Math.round(unitPrinter.convertShortDistance(trip.getHeights()[i]).doubleValue());
            }
            // The decoded polyline gives the graph the route points that match the height, speed,
            // charge, torque and cadence series.
            getPresenter().showTripGraphView(heights, unitPrinter.printShortDistanceUnit(), trip.getSpeeds(), trip.getSocs(), trip.getTorques(getContext()), trip.getCadences(getContext()), PolyUtil.decode(trip.getData().getPolyline()));
        }
    }

    private void showProgressOverlay() {
        // If the overlay is not in the activity layout, nothing happens. bringToFront raises it
        // above its sibling views before it is shown.
        View v = getActivity().findViewById(R.id.trip_progress_bar_layout);
        if (v != null) {
            v.bringToFront();
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressOverlay() {
        View v = getActivity().findViewById(R.id.trip_progress_bar_layout);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void shareImage(SharableImage response) {
        // Sends the image's value as plain text through the system chooser, under a fixed subject
        // line.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
        intent.putExtra(Intent.EXTRA_TEXT, response.value);
        startActivity(Intent.createChooser(intent, "Share trip"));
    }
}
