/*
 * Calculates routes between two points with the Mapbox navigation client and enriches each
 * returned route with elevation data. A request reports failure if none of its callbacks arrive
 * within 20 seconds. On success, each route's geometry is sampled to at most 100 points, heights
 * for them are fetched from the backend, and the results become RouteDetails that are added before
 * completion is notified. Any empty result, request failure, cancellation, timeout or height error
 * ends in notifyCalculationFailed. afterInject must run first, because every request uses the
 * Handler it creates.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.valberex.architecture.BuildConfig;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.google.gson.reflect.TypeToken;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.navigation.core.MapboxNavigation;
import com.mapbox.navigation.core.directions.session.RoutesRequestCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MapboxRouteCalculator extends RouteCalculator {
    /**
     * A float, so dividing the point count by it gives a fractional sampling step.
     */
    private static final float MAX_LAT_LONG_SAMPLES = 100;
    /**
     * 20 seconds, i.e. 20,000 ms.
     */
    private static final long CALCULATION_TIMEOUT = TimeUnit.SECONDS.toMillis(20);

    VolleyHandler volleyHandler;

    HeaderHelper headerHelper;

    ApiKeyModel apiKeyModel;

    private Handler handler;

    private Disposable disposiable;

    void afterInject() {
        // The Handler attaches to the looper of the calling thread, and the timeout runnable and
        // callback cleanup run on it.
        handler = new Handler();
    }

    @Override
    public void startRouteCalculation(Context context, final LatLng start, LatLng stop, String travelMode) {
        super.startRouteCalculation(context, start, stop, travelMode);

        List<Point> coordinates = new ArrayList<>();
        // Mapbox reads the coordinate list in order, so the start point must come first and the
        // destination second.
        coordinates.add(LatLngToPoint(start));
        coordinates.add(LatLngToPoint(stop));

        // A new client is built for every request, using the token from the string resources.
        MapboxNavigation client = new MapboxNavigation(MapboxNavigation.defaultNavigationOptionsBuilder(context,
                context.getString(R.string.mapboxToken))
                .build());
        String accesToken = Mapbox.getAccessToken();
        client.requestRoutes(
                RouteOptions.builder()
                        .accessToken(accesToken)
                        .profile(getProfile(context))
                        .baseUrl(BuildConfig.BACKEND_URL)
                        .user("mapbox")
                        .requestUuid("mapbox")
                        .exclude(getExclusions(context))
                        .coordinates(coordinates)
                        .alternatives(true)
                        .build(), new RoutesRequestCallback() {
                    @Override
                    public void onRoutesReady(List<? extends DirectionsRoute> list) {
                        Utils.logd(" routeCalc Complete" + list);
                        onRouteCalculationCompleted(list, start);
                        // Clears every pending message on the handler, including the timeout, so a
                        // late timeout cannot report failure after the routes have arrived.
                        handler.removeCallbacksAndMessages(null);
                    }

                    @Override
                    public void onRoutesRequestFailure(Throwable throwable, RouteOptions routeOptions) {
                        Utils.logd(" routeCalc Failure " + throwable);
                        notifyCalculationFailed();
                        handler.removeCallbacksAndMessages(null);

                    }

                    @Override
                    public void onRoutesRequestCanceled(RouteOptions routeOptions) {
                        Utils.logd(" routeCalc Failure");
                        notifyCalculationFailed();
                        handler.removeCallbacksAndMessages(null);

                    }
                }
        );
        // If none of the three callbacks arrives within 20 s, the calculation is reported as
        // failed. A timeout still pending from an earlier request is replaced.
        handler.removeCallbacks(timeoutCalculationRunnable);
        handler.postDelayed(timeoutCalculationRunnable, CALCULATION_TIMEOUT);
    }

    /**
     * An empty resource value becomes null, so no exclusion is sent with the request.
     */
    private String getExclusions(Context context) {
        String exclude = context.getResources().getString(R.string.config_route_exclude);
        if (exclude.isEmpty()) {
            exclude = null;
        }
        return exclude;
    }

    private String getProfile(Context context) {
        return context.getResources().getString(R.string.config_route_profile);
    }

    /**
     * Only reports failure; the Mapbox request itself keeps running.
     */
    private final Runnable timeoutCalculationRunnable = new Runnable() {
        @Override
        public void run() {
            Utils.loge("onFailure getting route timeout");
            notifyCalculationFailed();
        }
    };

    /**
     * Point takes longitude first, the reverse of LatLng's latitude and longitude order.
     */
    private Point LatLngToPoint(LatLng start) {
        return Point.fromLngLat(start.longitude, start.latitude);
    }

    private void onRouteCalculationCompleted(List<? extends DirectionsRoute> skRouteInfo, final LatLng from) {
        // Disposes any earlier height lookup, so an older result set cannot be added alongside the
        // new one.
        if (disposiable != null) {
            disposiable.dispose();
        }

        if (skRouteInfo == null || skRouteInfo.isEmpty()) {
            notifyCalculationFailed();
            return;
        }

        // Turns the route list into single routes and looks up heights for all of them
        // concurrently through flatMap. It then builds one RouteDetails per response, gathers them
        // into a single list and delivers that list on the main thread.
        disposiable = Observable.fromArray(skRouteInfo)
                .flatMapIterable(directionsRoutes -> directionsRoutes)
                .flatMap(new Function<DirectionsRoute, ObservableSource<RouteDetailsResponse>>() {
                    @Override
                    public ObservableSource<RouteDetailsResponse> apply(DirectionsRoute route) throws Exception {
                        return getHeighsAndVals(route);
                    }
                })
                .timeout(15, TimeUnit.SECONDS)
                .map(res -> {
                    // The route's hashCode serves as its id, and getHeighsAndVals checks this id
                    // to skip routes already added.
                    return new RouteDetails(from, res.route.hashCode(), res.route, createPoints(res.vals, res.heights), distToSpeed(res.route.distance()));

                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(routDetails -> {
                    Utils.logd("route composition completed");
                    addRoutes(routDetails);
                    notifyCalculationComplete();
                }, throwable -> {
                    Utils.loge("route composition error " + throwable);
                    throwable.printStackTrace();
                    notifyCalculationFailed();
                });
    }

    /**
     * Produces at most one response per route. It completes without emitting when a route with the
     * same hashCode was already added. Otherwise it samples the route geometry, encodes the
     * samples as a polyline and requests their heights with the API key, then emits the route, the
     * samples and the heights together.
     */
    public Observable<RouteDetailsResponse> getHeighsAndVals(final DirectionsRoute routeIn) {
        return Observable.create(new ObservableOnSubscribe<RouteDetailsResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<RouteDetailsResponse> observableEmitter) throws Exception {
                if (isRouteWithIdAdded(routeIn.hashCode())) {
                    observableEmitter.onComplete();
                    return;
                }

                final List<LatLng> vals = getSamplePositionsForElevationsCalc(Utils.geoToPoly(routeIn.geometry()));
                String enc = PolyUtil.encode(vals);

                // The encoded polyline can contain characters that are reserved in URLs, so it is
                // passed through Uri.encode.
                volleyHandler.getRequestQueue().add(new GetRequest<>(BuildConfig.BACKEND_URL + "/userapi/v1/heights?polyline=" + Uri.encode(enc) + "&apiKey=" + apiKeyModel.getData(),
                        new TypeToken<ArrayList<Double>>() {
                        }, headerHelper.getHeaders(), response21 -> {
                    observableEmitter.onNext(new RouteDetailsResponse(routeIn, vals, response21));
                    observableEmitter.onComplete();
                }, (error, requestError) -> {
                    // After disposal, for example when the timeout fires or a newer calculation
                    // disposes this one, the error is dropped instead of being passed to RxJava's
                    // global error handler.
                    if (!observableEmitter.isDisposed()) {
                        observableEmitter.onError(error);
                    }
                }));
            }
        });
    }

    /**
     * Pairs sample positions with heights by index and stops at the shorter list. For example, 100
     * positions with 98 heights give 98 points, and a height of 12.5 is rounded to 13.
     */
    private List<RouteDetails.RouteDetailPoint> createPoints(List<LatLng> vals, ArrayList<Double> heights) {
        int index = Math.min(vals.size(), heights.size());
        List<RouteDetails.RouteDetailPoint> ret = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            ret.add(new RouteDetails.RouteDetailPoint(vals.get(i), (int) Math.round(heights.get(i))));
        }

        return ret;
    }

    // Picks at most MAX_LAT_LONG_SAMPLES evenly spaced points of the route polyline.
    private List<LatLng> getSamplePositionsForElevationsCalc(String geoToPoly) {
        List<LatLng> l = PolyUtil.decode(geoToPoly);
        List<LatLng> ret = new ArrayList<LatLng>();

        // An empty polyline gives no samples, and the height request is then made for an empty
        // path.
        if (l.size() < 1) return ret;

        // For example, 80 points give a step of 1 and keep all 80. 250 points give a step of 2.5,
        // and the cast to int picks indices 0, 2, 5, 7, 10 and so on.
        float sampleEveryN = l.size() < MAX_LAT_LONG_SAMPLES ? 1f : (l.size() / MAX_LAT_LONG_SAMPLES);
        // The step exceeds 100 only above 10,000 points. After the cap, the 100 samples span only
        // the first 10,000 indices.
        if (sampleEveryN > MAX_LAT_LONG_SAMPLES) {
            Utils.loge("Error, sampleEveryN too large");
            sampleEveryN = MAX_LAT_LONG_SAMPLES;
        }

        // The loop stops at 100 samples even if more indices remain.
        for (float i = 0; i < l.size() && ret.size() < MAX_LAT_LONG_SAMPLES; i += sampleEveryN) {
            ret.add(l.get((int) i));

        }
        return ret;

    }

    /**
     * Carries a route, its sampled positions and the backend heights from the lookup to the map
     * step that builds RouteDetails.
     */
    private class RouteDetailsResponse {
        final DirectionsRoute route;
        final List<LatLng> vals;
        final ArrayList<Double> heights;

        public RouteDetailsResponse(DirectionsRoute routeIn, List<LatLng> vals, ArrayList<Double> response21) {
            route = routeIn;
            this.vals = vals;
            this.heights = response21;
        }
    }
}
