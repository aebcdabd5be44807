/*
 * Shows a map screen in one of two modes: a plain map with route lines, a destination pin and a
 * vehicle callout, or, while the navigation state model is true, a turn-by-turn navigation view
 * placed over it. Presenter calls arrive through the MapViewPresenter methods. Gestures, map
 * readiness and picked locations are passed on to the MapViewListener given to setListener. During
 * navigation, banner instructions and route progress from the navigation view go into two
 * behaviour subjects. These are combined into updates of the next-turn and navigation-info models.
 * highlightRoute has to run before navigation starts, because startNav reads the static
 * currentRoute it stores.
 */
package com.valberex.architecture.view.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.map.fragment.MapViewListener;
import com.valberex.architecture.component.map.fragment.MapViewPresenter;
import com.valberex.architecture.component.map.model.FollowLocationModel;
import com.valberex.architecture.component.navigation.info.fragment.ArriveModel;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.MapViewWidget;
import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.mapbox.navigation.base.trip.model.RouteLegProgress;
import com.mapbox.navigation.base.trip.model.RouteProgress;
import com.mapbox.navigation.core.arrival.ArrivalObserver;
import com.mapbox.navigation.ui.NavigationView;
import com.mapbox.navigation.ui.NavigationViewOptions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

/**
 * Serves as the presenter-facing view and as the widget's listener for surface creation, user
 * interaction and location selection; the last two are forwarded unchanged to the listener.
 */
public class MapView extends BaseView implements MapViewPresenter, MapViewWidget.SurfaceCreatedListener,
        MapViewWidget.UserInteractedListener,
        MapViewWidget.LocationSelectedListener {

    /**
     * The same tag goes to showProgressDialog and hideProgressDialog, so hideLocatingProgress
     * closes exactly the dialog that showLocatingProgress opened.
     */
    private static final String PROGRESS_DIALOG_TAG_LOCATING_VEHICLE = "com.valberex.architecture.view.vehiclelocation" +
            ".VehicleLocationView.PROGRESS_DIALOG_TAG_LOCATING_VEHICLE";

    /**
     * In initLayers the route line layer is created against ROUTE_SOURCE_ID, the source that
     * initSource adds.
     */
    private static final String ROUTE_LAYER_ID = "route-layer-id";
    private static final String ROUTE_SOURCE_ID = "route-source-id";
    private static final String ICON_LAYER_ID = "icon-layer-id";
    private static final String ICON_SOURCE_ID = "icon-source-id";
    private static final String RED_PIN_ICON_ID = "red-pin-icon-id";
    /**
     * Zoom for the navigation view's first camera and for follow mode in 2D style; getZoomLevel
     * returns ZOOM_3D_LEVEL instead while the 3D style is active.
     */
    public static final double ZOOM_STREET_LEVEL = 17;
    public static final double ZOOM_3D_LEVEL = 19;
    /**
     * Camera tilt in degrees applied by setMapStyle3D; setMapStyle2D sets tilt back to 0.
     */
    public static final double TILT = 60;
    /**
     * Top padding in dp. setMapStyle3D converts it to pixels and passes it as camera padding,
     * which moves the camera's focal point down the screen by that amount.
     */
    private static final float FOLLOW_MARGIN_TOP = 280;

    /**
     * Matched as substrings of the banner's maneuver type; either one lets the banner's degrees
     * value become the roundabout angle.
     */
    static final String STEP_MANEUVER_TYPE_ROTARY = "rotary";
    static final String STEP_MANEUVER_TYPE_ROUNDABOUT = "roundabout";

    /**
     * Matched exactly against the banner modifier to choose the turn arrow angle; an unmatched
     * modifier leaves the angle at 0.
     */
    static final String STEP_MANEUVER_MODIFIER_RIGHT = "right";
    static final String STEP_MANEUVER_MODIFIER_LEFT = "left";
    static final String STEP_MANEUVER_MODIFIER_SHARP_RIGHT = "sharp right";
    static final String STEP_MANEUVER_MODIFIER_SHARP_LEFT = "sharp left";
    static final String STEP_MANEUVER_MODIFIER_SLIGHT_RIGHT = "slight right";
    static final String STEP_MANEUVER_MODIFIER_SLIGHT_LEFT = "slight left";
    static final String STEP_MANEUVER_MODIFIER_UTURN = "uturn";

    /**
     * Holds the plain map surface, the hider overlay and the frame the navigation view is added
     * to, and receives follow and camera changes.
     */
    MapViewWidget mapViewWidget;

    protected ModelListenerBinderImpl modelListenerBinder;

    NavigationInfoModel navigationInfoModel;

    NextTurnInfoModel nextTurnInfoModel;

    NavigationStateModel navigationStateModel;

    RouteCalculationDestinationModel routeCalculationDestinationModel;

    ArriveModel arriveModel;

    FollowLocationModel followLocationModel;

    LayoutInflater layoutInflater;

    /**
     * Non-null only between startNav and stopNav; the camera methods check it to decide whether to
     * recentre the navigation camera as well.
     */
    CMNavigationView mapNavigationView;

    /**
     * Each subject keeps its latest item. combineLatest in setUpRouteInstructions first emits once
     * both have received one, then again on every later item from either.
     */
    BehaviorSubject<BannerInstructions> lastBannerInstruction = BehaviorSubject.create();
    BehaviorSubject<RouteProgress> lastRouteProgress = BehaviorSubject.create();

    SensorManager sensorManager;

    /**
     * Widest callout width seen so far and its height, used to anchor the callout. Both start at
     * 0, so until the first layout the callout's top-left corner sits on the vehicle point.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Every border and fill line that showRoute creates, so that clearAllRoutes can delete them
     * through the line manager.
     */
    private final List<Line> lines = new ArrayList<>();
    private boolean ready = false;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bound to navigationStateModel in afterViews; each change either builds a new navigation view
     * or tears down the current one.
     */
    private final ObservableListener navigationBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (navigationStateModel.getData()) {
                startNav();
            } else {
                stopNav();
            }
        }
    };

    /**
     * The navigation view is created in code, so its lifecycle callbacks are called directly here
     * and stopNav calls the matching onStop and onDestroy. Its initialise callback configures
     * navigation from currentRoute.
     */
    private void startNav() {
        View hider = mapViewWidget.findViewById(R.id.hider);
        View mapViewHolder = mapViewWidget.findViewById(R.id.mapViewHolder);
        // INVISIBLE keeps the map surface laid out while the hider covers the area.
        // updateInstructions hides the hider when the first banner instruction arrives.
        mapViewHolder.setVisibility(View.INVISIBLE);
        hider.setVisibility(View.VISIBLE);
        mapNavigationView = new CMNavigationView(getContext());
        FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mapNavigationView.setLayoutParams(flparams);
        FrameLayout frl = mapViewWidget.findViewById(R.id.map_nav_frame);
        frl.addView(mapNavigationView);
        // Passing null restores no saved state.
        mapNavigationView.onCreate(null);
        mapNavigationView.onStart();
        mapNavigationView.onResume();


        Utils.logd(" currentRoute : " + currentRoute);
        // Captured so the initialise callback can tell whether the view it belongs to is still the
        // current one.
        CMNavigationView navView = mapNavigationView;
        mapNavigationView.initialize(navigationViewReady -> {
            // Ignored when stopNav has already torn this navigation view down.
            if (mapNavigationView != navView) {
                return;
            }
            // Set only once the navigation view has finished initialising. stopNav stops
            // navigation only once this is true.
            ready = true;
            // currentRoute must already be set by highlightRoute. With simulation off, the route
            // is followed from real location updates.
            NavigationViewOptions.Builder options = NavigationViewOptions
                    .builder(getContext())
                    .directionsRoute(currentRoute.getDirectionsRoute())
                    .shouldSimulateRoute(false)
                    .bannerInstructionsListener(bannerInstruction -> {
                        // Each banner is passed through turnEvent into lastBannerInstruction,
                        // feeding the combined instruction stream.
                        turnEvent(bannerInstruction);
                        return null;
                    })
                    .arrivalObserver(new ArrivalObserver() {
                        @Override
                        public void onNextRouteLegStart(RouteLegProgress routeLegProgress) {

                        }

                        @Override
                        public void onFinalDestinationArrival(RouteProgress routeProgress) {
                            // arriveModel turns true here and stopNav sets it back to false.
                            arrived();
                        }
                    })
                    .routeProgressObserver(routeProgress -> onUpdateNavigationState(routeProgress));
            mapNavigationView.setWayNameVisibility(false);
            mapNavigationView.startNavigation(options.build());

            // Rotation is switched off on the navigation map as well, matching what
            // onSurfaceCreated does for the plain map.
            mapNavigationView.retrieveNavigationMapboxMap()
                    .retrieveMap()
                    .getUiSettings()
                    .setRotateGesturesEnabled(false);
            applyNavBoxUiHacks(mapNavigationView);
        }, getInitCameraPosition(currentRoute.start));


        // Reports every touch on the click detector as a user interaction. Returning false leaves
        // the event unconsumed, so the views below still receive it.
        findViewById(R.id.click_detector).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MapView.this.onUserInteracted();
                return false;
            }
        });

    }

    /**
     * Centres on the route start at street-level zoom; tilt and bearing are left at the builder's
     * defaults.
     */
    private CameraPosition getInitCameraPosition(LatLng start) {
        return new CameraPosition.Builder()
                .target(Utils.convertToMapBox(start))
                .zoom(ZOOM_STREET_LEVEL)
                .build();
    }

    /**
     * The arrival flag is cleared on every call, even when there is nothing to tear down. Teardown
     * runs in reverse of startNav: stop (once initialised), detach, onStop, onDestroy. The field is then nulled so
     * later camera calls skip the navigation view. A NullPointerException from stopNavigation is
     * caught so the remaining steps still run.
     */
    private void stopNav() {
        arriveModel.setData(false);
        if (mapNavigationView != null) {
            if (ready) {
                try {
                    mapNavigationView.stopNavigation();
                } catch (NullPointerException e) {
                    Utils.loge("Removing nav through null pointer");
                }
            }
            ((FrameLayout) mapViewWidget.findViewById(R.id.map_nav_frame)).removeView(mapNavigationView);
            mapNavigationView.onStop();
            mapNavigationView.onDestroy();
            mapNavigationView = null;
            ready = false;
            // Reverses the visibility swap made at the start of startNav.
            mapViewWidget.findViewById(R.id.hider).setVisibility(View.INVISIBLE);
            mapViewWidget.findViewById(R.id.mapViewHolder).setVisibility(View.VISIBLE);
        }
    }

    private void arrived() {
        arriveModel.setData(true);
    }

    /**
     * Hides the view's own instruction banner and summary sheet, because turn data reaches the app
     * through nextTurnInfoModel and navigationInfoModel. Logo and attribution are hidden too. The
     * recenter button and way name get alpha 0 instead, which leaves them laid out and still
     * touchable, unlike the INVISIBLE views.
     */
    private void applyNavBoxUiHacks(NavigationView mapNavigationView) {
        View instructionView = mapNavigationView.findViewById(R.id.instructionView);
        instructionView.setVisibility(View.INVISIBLE);

        View summaryBottomSheet = mapNavigationView.findViewById(R.id.summaryBottomSheet);
        summaryBottomSheet.setVisibility(View.INVISIBLE);

        applyMapHacks(mapNavigationView);

        mapNavigationView.findViewById(R.id.recenterBtn).setAlpha(0);
        mapNavigationView.findViewById(R.id.wayNameView).setAlpha(0);
    }

    /**
     * Registers this view for the widget's three callbacks, binds the two model listeners and
     * starts the instruction pipeline.
     */
    @Override
    protected void afterViews() {
        super.afterViews();
        mapViewWidget.setSurfaceCreatedListener(this);
        mapViewWidget.setUserInteractedListener(this);
        mapViewWidget.setLocationSelectedListener(this);
        modelListenerBinder.bind(navigationStateModel, navigationBinder);
        modelListenerBinder.bind(routeCalculationDestinationModel, routeCalcBinder);
        setUpRouteInstructions();
    }

    private Disposable disp;

    private void setUpRouteInstructions() {
        // Pairs the latest banner with the latest route progress, so new progress reuses the last
        // banner and a new banner reuses the last progress. An exception in the handler is logged
        // by the error consumer and ends the subscription, after which the models stop receiving
        // updates.
        disp = Observable.combineLatest(lastBannerInstruction, lastRouteProgress, new BiFunction<BannerInstructions, RouteProgress, Pair<BannerInstructions, RouteProgress>>() {
            @Override
            public Pair<BannerInstructions, RouteProgress> apply(@NonNull BannerInstructions bannerInstructions, @NonNull RouteProgress routeProgress) throws Exception {
                return new Pair<>(bannerInstructions, routeProgress);
            }
        }).subscribe(pair -> {
            BannerInstructions bannerInstructions = pair.first;
            RouteProgress routeProgress = pair.second;
            String primaryInstruction = bannerInstructions.primary().text();
            String maneuverType = bannerInstructions.primary().type();
            String maneuverModifier = bannerInstructions.primary().modifier();
            String drivingSide = bannerInstructions.primary().drivingSide();
            // Uses the banner's degrees only for roundabout or rotary types and only when present,
            // otherwise 0. Example: type "roundabout" with 270 degrees gives 270; type "turn"
            // gives 0.
            double roundaboutAngle = (maneuverType.contains(STEP_MANEUVER_TYPE_ROUNDABOUT) || maneuverType.contains(STEP_MANEUVER_TYPE_ROTARY)) && bannerInstructions.primary().degrees() != null ? bannerInstructions.primary().degrees() : 0;
            int maneuverArrowAngle = 0;
            if (maneuverModifier != null) {
                // create an angle from the modifiers for the turn arrow view
                switch (maneuverModifier) {
                    // Right turns are positive and left turns negative, growing from 40 (slight)
                    // to 80 (plain) to 120 (sharp); a U-turn is 180.
                    case STEP_MANEUVER_MODIFIER_RIGHT:
                        maneuverArrowAngle = 80;
                        break;
                    case STEP_MANEUVER_MODIFIER_SHARP_RIGHT:
                        maneuverArrowAngle = 120;
                        break;
                    case STEP_MANEUVER_MODIFIER_SLIGHT_RIGHT:
                        maneuverArrowAngle = 40;
                        break;
                    case STEP_MANEUVER_MODIFIER_LEFT:
                        maneuverArrowAngle = -80;
                        break;
                    case STEP_MANEUVER_MODIFIER_SHARP_LEFT:
                        maneuverArrowAngle = -120;
                        break;
                    case STEP_MANEUVER_MODIFIER_SLIGHT_LEFT:
                        maneuverArrowAngle = -40;
                        break;
                    case STEP_MANEUVER_MODIFIER_UTURN:
                        maneuverArrowAngle = 180;
                }
            }
            // Casting drops the fraction, so 1234.8 becomes 1234.
            int durationRemaining = (int) routeProgress.getDurationRemaining();
            int distanceRemaining = (int) routeProgress.getDistanceRemaining();
            // If the progress has no current step, neither model is updated for this pair.
            LegStep step = getCurrentStep(routeProgress);
            if (step != null) {
                // Steps without an exit number publish 0.
                Integer exit = step.maneuver().exit();
                int exitNumber = exit == null ? 0 : exit;
                int stepDistanceRemaining = (int) routeProgress.getCurrentLegProgress().getCurrentStepProgress().getDistanceRemaining();

                // Percent of the current step still remaining, not completed. Example: 150 m left
                // of a 600 m step gives 150 / 600 * 100 = 25. The float cast stops integer
                // division from giving 0, and a step of zero length gives infinity or NaN.
                float stepProgressPercent = (stepDistanceRemaining / (float) step.distance()) * 100;
                // Both models are updated from the same pair, so turn info and progress always
                // describe the same step.
                nextTurnInfoModel.setData(new NextTurnInfoModel.Entity(maneuverArrowAngle, exitNumber, primaryInstruction, maneuverType, maneuverModifier, roundaboutAngle, drivingSide));
                navigationInfoModel.setData(new NavigationInfoModel.Entity(stepProgressPercent, durationRemaining, distanceRemaining, stepDistanceRemaining));
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Utils.loge("Update Instructions error : " + throwable);
            }
        });
    }

    /**
     * Reads the step from the current leg's step progress; the caller handles a null result.
     */
    private LegStep getCurrentStep(RouteProgress routeProgress) {
        LegStep step = null;

        step = routeProgress.getCurrentLegProgress().getCurrentStepProgress().getStep();

        return step;
    }

    /**
     * Reports each touch event routed through the navigation view as a user interaction, then lets
     * normal interception decide where the event goes.
     */
    class CMNavigationView extends NavigationView {
        public CMNavigationView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            MapView.this.onUserInteracted();
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Finds the logo and attribution views by their tags and hides them when present. A missing
     * tag is ignored, so this works on both the plain map and the navigation view.
     */
    private void applyMapHacks(ViewGroup view) {
        View logoView = view.findViewWithTag("logoView");
        if (logoView != null) {
            logoView.setVisibility(INVISIBLE);
        }

        View attrView = view.findViewWithTag("attrView");
        if (attrView != null) {
            attrView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Always stores the fix for setFollowLocation, but moves the camera only while following is
     * on; a null model value counts as off. Bearing is passed only in 3D style and only when the
     * fix has one, and zoom, tilt and padding are left unset.
     */
    @Override
    public void showUsersLocation(Location location) {
        lastLocation = location;
        if (followLocationModel.getData() != null && followLocationModel.getData()) {
            setMapLocation(null, null, location.getLatitude(), location.getLongitude(), location.hasBearing() && mapstyle3D ? Double.valueOf(location.getBearing()) : null, null, getSmooth());
        }

    }

    @Override
    public void dontFollowHeading() {
    }

    /**
     * In 3D style camera moves animate through easeCamera; in 2D they jump through moveCamera.
     */
    private boolean getSmooth() {
        return mapstyle3D;
    }

    /**
     * Resumes the widget and registers the orientation sensor at normal rate; onPause undoes both,
     * so the two calls must be paired.
     */
    public void onResume() {
        mapViewWidget.onResume();
        sensorManager.registerListener(sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mapViewWidget.onPause();
        sensorManager.unregisterListener(sensorEventListener);
    }

    @Override
    public void followHeading() {
    }

    @Override
    public void showRangeBlob(Location location, int range) {
    }

    @Override
    public void hideRangeBlob() {
    }

    /**
     * Static, so every MapView instance shares it. highlightRoute sets it, possibly to null when
     * no route has the selected id, and startNav reads it.
     */
    private static RouteDetails currentRoute;

    /**
     * Deletes the drawn route lines once map and style are ready; before onSurfaceCreated nothing
     * happens.
     */
    private void clearAllRoutes() {

        if (mapView != null) {
            mapView.getMapAsync(mapboxMap -> {
                mapboxMap.getStyle(style -> {
                    getLineManager(mapboxMap, style).delete(lines);
                });
            });
        }
    }

    private LineManager lineManager;

    /**
     * Created on first use and then reused, so all route lines share one manager bound to the
     * first map and style passed in.
     */
    private LineManager getLineManager(MapboxMap mapboxMap, Style style) {
        if (lineManager == null) {
            lineManager = new LineManager(mapView, mapboxMap, style);
        }
        return lineManager;
    }

    @Override
    public void setDontFollowLocation() {
        mapViewWidget.setFollow(false);
    }

    /**
     * Turns following back on, recentres the navigation camera during navigation, and moves the
     * plain map to the last fix at the current style's zoom. Without a stored fix only the flag
     * and navigation camera change.
     */
    @Override
    public void setFollowLocation() {
        mapViewWidget.setFollow(true);
        if (mapNavigationView != null) {
            mapNavigationView.resetCameraPosition();
        }

        if (lastLocation != null) {
            setMapLocation(getZoomLevel(), null, lastLocation.getLatitude(), lastLocation.getLongitude(), null, null, getSmooth());
        }
    }


    /**
     * Latest fix from showUsersLocation; null until the first one arrives.
     */
    private Location lastLocation;
    /**
     * Example: 19 in 3D style, 17 in 2D.
     */
    private Double getZoomLevel() {
        return mapstyle3D ? ZOOM_3D_LEVEL : ZOOM_STREET_LEVEL;
    }

    private void turnEvent(BannerInstructions milestone) {
        updateInstructions(milestone);
    }

    /**
     * The first banner also removes the hider that startNav placed over the navigation view.
     */
    private void updateInstructions(BannerInstructions bannerInstruction) {
        mapViewWidget.findViewById(R.id.hider).setVisibility(View.INVISIBLE);
        lastBannerInstruction.onNext(bannerInstruction);
    }

    /**
     * Feeds the second input of the combined instruction stream.
     */
    public void onUpdateNavigationState(RouteProgress routeProgress) {
        lastRouteProgress.onNext(routeProgress);
    }

    /**
     * Always reports an interaction. Only during navigation does it also recentre the navigation
     * camera and turn following off.
     */
    @Override
    public void zoomToRealReach() {
        listener.onUserInteracted();
        if (mapNavigationView != null) {
            mapNavigationView.resetCameraPosition();
            followLocationModel.setData(false);
        }
    }

    /**
     * Controls the zoom level, whether showUsersLocation passes a bearing, and whether camera
     * moves animate.
     */
    private boolean mapstyle3D = false;

    /**
     * Keeps the current target and sets zoom 17, tilt 0, bearing 0 and top padding 0, removing the
     * 3D offset; the move jumps because 2D is not smooth.
     */
    @Override
    public void setMapStyle2D() {
        mapstyle3D = false;
        setMapLocation(getZoomLevel(), 0D, null, null, 0D, 0D, getSmooth());
    }

    /**
     * Sets zoom 19, tilt 60 and the converted top padding while keeping target and bearing, then
     * turns following on so the next fix recentres the camera.
     */
    @Override
    public void setMapStyle3D() {
        // Set before the call so that getZoomLevel and getSmooth return the 3D values and the move
        // animates.
        mapstyle3D = true;
        setMapLocation(getZoomLevel(), TILT, null, null, null, (double) Utils.dpToPx(getContext(), FOLLOW_MARGIN_TOP), getSmooth());
        followLocationModel.setData(true);
    }

    /**
     * Each camera property is set on the builder only when its argument is non-null, and the
     * target only when both latitude and longitude are given.
     */
    public void setMapLocation(Double zoomLevel, Double tilt, final Double latitude, Double longitude, Double bearing, Double topOffset, final boolean smooth) {
        final CameraPosition.Builder locationBuilder = new CameraPosition.Builder();
        if (zoomLevel != null) {
            locationBuilder.zoom(zoomLevel);
        }

        if (tilt != null) {
            locationBuilder.tilt(tilt);
        }
        if (bearing != null) {
            locationBuilder.bearing(bearing);
        }
        if (latitude != null && longitude != null) {
            locationBuilder.target(new com.mapbox.mapboxsdk.geometry.LatLng(latitude, longitude));
        }

        if (topOffset != null) {
            // Padding order is left, top, right, bottom; only the top is offset.
            locationBuilder.padding(0, topOffset, 0, 0);
        }

        // Before onSurfaceCreated no move is made and only the tilt is logged.
        if (mapView != null) {
            mapView.getMapAsync(mapboxMap -> {
                if (smooth) {
                    mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(locationBuilder.build()));
                } else {
                    mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(locationBuilder.build()));
                }
            });
        } else {
            Utils.loge("setMapLocation map null. tilt = " + tilt);
        }
    }

    /**
     * Changes the app-wide default night mode, not just this map. The check skips
     * setDefaultNightMode when that mode is already set, since the call can recreate running
     * activities.
     */
    @Override
    public void setMapNightStyle() {
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    @Override
    public void setMapDefaultStyle() {
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void showDestinationPin(LatLng pinLocation) {
        mapViewWidget.showDestinationPin(pinLocation);
    }

    @Override
    public void zoomToTwoPoint(LatLng start, LatLng dest) {
        mapViewWidget.zoomToTwoPoints(start, dest);
    }

    @Override
    public void hideDestinationPin() {
        mapViewWidget.hideDestinationPin();
    }

    /**
     * Only notifies the listener; the camera is not moved here.
     */
    @Override
    public void zoomToRoute() {
        listener.onUserInteracted();
    }

    /**
     * Clears the old lines, stores the route with the matching id as currentRoute and redraws with
     * unselected routes first, so the selected route's lines are created last. Example: ids 1, 2,
     * 3 with 2 selected draws 1 and 3 in the unselected colours, then 2 in the selected ones. With
     * no match, only unselected routes are drawn.
     */
    @Override
    public void highlightRoute(int selectedRouteId, List<RouteDetails> routes) {
        clearAllRoutes();
        Pair<RouteDetails, List<RouteDetails>> routesSplit = getRoutes(selectedRouteId, routes);
        setCurrentRoute(routesSplit.first);
        mapView.getMapAsync(mapboxMap -> {
            mapboxMap.getStyle(style -> {

                for (RouteDetails routedetails : routesSplit.second) {
                    showRoute(style, mapboxMap, routedetails, MapView.this.getContext()
                                    .getResources().getColor(R.color.map_route_unselected),
                            MapView.this.getContext()
                                    .getResources().getColor(R.color.map_route_unselected_border));
                }

                if (routesSplit.first != null) {
                    showRoute(style, mapboxMap, routesSplit.first, MapView.this.getContext()
                                    .getResources().getColor(R.color.map_route_selected),
                            MapView.this.getContext()
                                    .getResources().getColor(R.color.map_route_selected_border));
                }
            });
        });
    }

    private void setCurrentRoute(RouteDetails routeDetails) {
        Utils.logd("route set: " + routeDetails);
        currentRoute = routeDetails;
    }

    /**
     * Draws a route as two lines from the same polyline decoded at precision 6: a border of width
     * 5 created first, then a narrower fill of width 4 in the main colour.
     */
    private void showRoute(Style loadedMapStyle, MapboxMap mapboxMap, RouteDetails routedetails, int color, int colorBorder) {
        LineOptions routeBorderLineOptions = new LineOptions()
                .withGeometry(LineString.fromPolyline(routedetails.getGeometry(), 6))
                .withLineColor(ColorUtils.colorToRgbaString(colorBorder))
                .withLineWidth(5.0f);

        lines.add(getLineManager(mapboxMap, loadedMapStyle).create(routeBorderLineOptions));

        LineOptions routeLineOptions = new LineOptions()
                .withGeometry(LineString.fromPolyline(routedetails.getGeometry(), 6))
                .withLineColor(ColorUtils.colorToRgbaString(color))
                .withLineWidth(4.0f);

        lines.add(getLineManager(mapboxMap, loadedMapStyle).create(routeLineOptions));
    }

    /**
     * Splits the routes by id in one pass. If several routes share the selected id, the last one
     * becomes current and none of them is added to the others list.
     */
    private Pair<RouteDetails, List<RouteDetails>> getRoutes(int selectedRouteId, List<RouteDetails> routes) {
        List<RouteDetails> others = new ArrayList<>();
        RouteDetails current = null;
        for (RouteDetails routedetails : routes) {
            if (routedetails.getId() == selectedRouteId) {
                current = routedetails;
            } else {
                others.add(routedetails);
            }
        }

        return new Pair<>(current, others);

    }

    /**
     * Adds a round-capped route line layer on ROUTE_SOURCE_ID and a symbol layer showing the
     * vehicle drawable under RED_PIN_ICON_ID, shifted 9 units upward, that may overlap other
     * symbols.
     */
    private void initLayers(@NonNull Style loadedMapStyle) {
        LineLayer routeLayer = new LineLayer(ROUTE_LAYER_ID, ROUTE_SOURCE_ID);

        // Add the LineLayer to the map. This layer will display the directions route.
        routeLayer.setProperties(
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_ROUND),
                lineWidth(5f),
                lineColor(Color.parseColor("#009688"))
        );
        loadedMapStyle.addLayer(routeLayer);

        // Add the red marker icon image to the map
        loadedMapStyle.addImage(RED_PIN_ICON_ID, BitmapUtils.getBitmapFromDrawable(
                getResources().getDrawable(R.drawable.ic_vehicle_id)));

        // Add the red marker icon SymbolLayer to the map
        loadedMapStyle.addLayer(new SymbolLayer(ICON_LAYER_ID, ICON_SOURCE_ID).withProperties(
                iconImage(RED_PIN_ICON_ID),
                iconIgnorePlacement(true),
                iconAllowOverlap(true),
                iconOffset(new Float[]{0f, -9f})));
    }

    /**
     * Adds the route source with an empty feature collection.
     */
    private void initSource(@NonNull Style loadedMapStyle) {
        loadedMapStyle.addSource(new GeoJsonSource(ROUTE_SOURCE_ID,
                FeatureCollection.fromFeatures(new Feature[]{})));
    }

    /**
     * During navigation it also recentres the navigation camera and turns following on, the
     * opposite of zoomToRealReach; the widget zoom runs in both cases.
     */
    @Override
    public void zoomToStreetLevel() {
        if (mapNavigationView != null) {
            mapNavigationView.resetCameraPosition();
            followLocationModel.setData(true);
        }

        mapViewWidget.zoomToStreetLevel();
    }

    private MarkerViewManager markerViewManager;
    private MarkerView markerView;

    /**
     * Does nothing until showVehicleLocation has created both the manager and a marker.
     */
    @Override
    public void hideVehicleLocation() {
        if (markerViewManager != null && markerView != null) {
            markerViewManager.removeMarker(markerView);
        }
    }

    /**
     * Turns following off so fixes stop moving the camera, centres the widget on the vehicle, and
     * replaces any earlier marker with a new callout. Refresh and callout taps go to the listener.
     */
    @Override
    public void showVehicleLocation(LatLng vehicleLocation, String vehicleImagePath, long timestamp) {

        if (mapView == null) {
            return;
        }

        followLocationModel.setData(false);
        mapViewWidget.setMapLocation(null, null, vehicleLocation.latitude, vehicleLocation.longitude, null, null);

        mapView.getMapAsync(mapboxMap -> {
            if (markerViewManager == null) {
                markerViewManager = new MarkerViewManager(mapView, mapboxMap);
            }

            if (markerView != null) {
                markerViewManager.removeMarker(markerView);
            }

            CalloutVehicleLocationView calloutVehicleLocationView = CalloutVehicleLocationView_.build(getContext(), new CalloutVehicleLocationView.VehicleLocationCalloutViewListener() {
                @Override
                public void onRefreshClicked() {
                    listener.onRefreshVehicleLocationClicked();
                }

                @Override
                public void onCalloutClicked() {
                    listener.onVehicleLocationCalloutClicked();
                }
            });

            calloutVehicleLocationView.setImageUrl(vehicleImagePath);
            calloutVehicleLocationView.setLastSeenText(Utils.getOurCoolTimeString(getContext(), new Date(timestamp)));

            markerView = new MarkerView(Utils.convertToMapBox(vehicleLocation), calloutVehicleLocationView);
            View view = calloutVehicleLocationView.findViewById(R.id.view_root);
            // The size is stored only when a layout is wider than any earlier one. setLatLng then
            // places the marker again so the position listener uses the new size.
            view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (v.getWidth() > viewWidth) {
                    viewWidth = v.getWidth();
                    viewHeight = v.getHeight();
                    markerView.setLatLng(Utils.convertToMapBox(vehicleLocation));
                }
            });
            // anchor the callout so that its bottom centre sits on the vehicle location
            markerView.setOnPositionUpdateListener(latLng -> {
                // Example: screen point (500, 900) with a 200 x 80 callout puts its top-left
                // corner at (400, 820).
                PointF pointF = new PointF();
                pointF.x = latLng.x - (viewWidth / 2.0f);
                pointF.y = latLng.y - viewHeight;
                return pointF;
            });

            markerViewManager.addMarker(markerView);
        });
    }

    /**
     * Shows a cancelable dialog with a clickable link in its message; the positive button opens
     * the same URL and cancel only dismisses.
     */
    @Override
    public void notifyLocationModuleNotInstalled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.btn_open_link, (dialog, which) -> Utils.openUrl(getContext(), getResources().getString(R.string.location_not_available_url)))
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                })
                .setView(getLocationNotAvailalbeDialogTextView());
        builder.setCancelable(true);
        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_location_unavailable));
    }

    private TextView getLocationNotAvailalbeDialogTextView() {
        TextView mypMessage = new TextView(getContext());
        // The URL is formatted into the message, then Linkify turns it into a link span and
        // LinkMovementMethod makes taps on it open it.
        SpannableString link = new SpannableString(getResources().getString(R.string.text_gps_not_available, getResources().getString(R.string.location_not_available_url)));
        Linkify.addLinks(link, Linkify.WEB_URLS);
        mypMessage.setText(link);
        mypMessage.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = (int) getResources().getDimension(R.dimen.dialog_padding);
        mypMessage.setPadding(padding, padding, padding, 0);
        return mypMessage;
    }

    @Override
    public void notifyRequestFailed(RequestError requestError, String addionalInfo) {
        showRequestErrorToast(requestError, addionalInfo);
    }

    @Override
    public void hideLocatingProgress() {
        hideProgressDialog(PROGRESS_DIALOG_TAG_LOCATING_VEHICLE);
    }

    @Override
    public void showLocatingProgress() {
        showProgressDialog(R.string.text_locating_vehicle, PROGRESS_DIALOG_TAG_LOCATING_VEHICLE);
    }

    // Mapbox stuff

    private com.mapbox.mapboxsdk.maps.MapView mapView;

    /**
     * The only place mapView is assigned. Rotate and tilt gestures and the logo and attribution
     * are disabled once the map is ready, but the listener is notified at once, possibly before
     * that setup has run.
     */
    @Override
    public void onSurfaceCreated(com.mapbox.mapboxsdk.maps.MapView mapView) {
        this.mapView = mapView;
        mapView.getMapAsync((mapboxMap) -> {
            mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
            mapboxMap.getUiSettings().setTiltGesturesEnabled(false);

            applyMapHacks(mapView);
        });
        listener.onMapReady();
    }

    /**
     * listener must be set through setListener before the widget or navigation view can report
     * events.
     */
    @Override
    public void onUserInteracted() {
        listener.onUserInteracted();
    }

    @Override
    public void onLocationSelected(LatLng latLng) {
        listener.onLocationSelected(latLng);
    }

    public void setListener(MapViewListener listener) {
        this.listener = listener;
    }

    private MapViewListener listener;
    /**
     * Clears the drawn routes when the destination model has no data; new data does nothing here
     * because highlightRoute draws the routes.
     */
    private final ObservableListener routeCalcBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!routeCalculationDestinationModel.isDataAvailable()) {
                clearAllRoutes();
            }
        }

    };

}
