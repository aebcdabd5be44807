/*
 * Shows one trip: a toolbar with a delete item, favourite and share buttons, metric tiles laid out
 * in two columns from string-array configuration, a graph of trip samples, and a Mapbox map with a
 * sliding panel. A presenter drives it through the TripDetailViewPresenter methods, and user
 * actions go back to the TripDetailViewListener passed into the constructor. Map work is queued on
 * the mapView subject, so route and highlight requests can arrive before the map surface exists
 * and run once onSurfaceCreated supplies it. All map subscriptions are collected in one
 * CompositeDisposable, which is disposed when the view leaves its window.
 */
package com.valberex.architecture.view.tripdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.events.trip.fragment.TripDetailViewListener;
import com.valberex.architecture.component.events.trip.fragment.TripDetailViewPresenter;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.MapViewWidget;
import com.valberex.architecture.widget.TripGraphView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@EViewGroup(R.layout.view_trip_detail)
public class TripDetailView extends BaseView implements TripDetailViewPresenter, Toolbar.OnMenuItemClickListener, MapViewWidget.SurfaceCreatedListener {

    /**
     * These keys are shared by the tripDetails map and the config_trip_view_left/right arrays;
     * getTripDetailParams maps each one to an icon and a label and rejects any other string.
     */
    public static final String TOT_ASCENT = "TOT_ASCENT";
    public static final String TOT_DESCENT = "TOT_DESCENT";
    public static final String MIN_ALTITUDE = "MIN_ALTITUDE";
    public static final String MAX_ALTITUDE = "MAX_ALTITUDE";
    public static final String TRIP_ECONOMY = "TRIP_ECONOMY";
    public static final String BAT_CONSUMPTION = "BAT_CONSUMPTION";
    public static final String AVG_CADENCE = "AVG_CADENCE";
    public static final String AVG_TORQUE = "AVG_TORQUE";
    public static final String CO2_SAVED = "CO2_SAVED";
    public static final String CAL_BURNED = "CAL_BURNED";
    public static final String AVG_SPEED = "AVG_SPEED";
    public static final String MAX_SPEED = "MAX_SPEED";
    public static final String DURATION = "DURATION";
    public static final String DISTANCE = "DISTANCE";

    /**
     * IDs for the source, image and layers that initSource and initLayers register on each style
     * loaded in showTripRoute.
     */
    private static final String ROUTE_SOURCE_ID = "route-source-id";
    private static final String ICON_SOURCE_ID = "icon-source-id";
    private static final String RED_PIN_ICON_ID = "red-pin-icon-id";
    private static final String ROUTE_LAYER_ID = "route-layer-id";
    private static final String ICON_LAYER_ID = "icon-layer-id";

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.vf_content)
    ViewFlipper vfContent;

    @ViewById(R.id.trip_graph_view)
    TripGraphView tripGraphView;

    @ViewById(R.id.ll_holder_left)
    LinearLayout llHolderLeft;

    @ViewById(R.id.ll_holder_right)
    LinearLayout llHolderRight;

    @ViewById(R.id.b_favorite)
    View bFavorite;

    @ViewById(R.id.share_trip)
    View share_trip;

    @ViewById(R.id.b_unfavorite)
    View bUnfavorite;

    @ViewById(R.id.mapViewWidget)
    MapViewWidget mapViewWidget;

    @ViewById(R.id.slidingUpPanelLayout)
    SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * The same tag goes to showProgressDialog and hideProgressDialog, which pairs the show and
     * hide of the deleting-trip dialog.
     */
    private static final String PROGRESS_DIALOG_TAG_DELETING_TRIP = "com.valberex.architecture.view.tripdetail.TripDetailView.PROGRESS_DIALOG_TAG_DELETING_TRIP";

    private final TripDetailViewListener listener;
    /**
     * Created in setupMenuItems during afterViews; the show/hide delete methods and
     * onMenuItemClick rely on it being set by then.
     */
    private MenuItem deleteMenuItem;
    private final FirebaseAnalytics firebase;
    /**
     * Callout size in pixels, read once in the constructor and used to offset each marker so the
     * callout sits above its point.
     */
    int calloutWidth;
    int calloutHeight;
    /**
     * Holds every map subscription. Once it is disposed on detach, RxJava disposes any disposable
     * added later right away, so map requests made after detach never run.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The one callout marker now on the map; each highlight replaces it.
     */
    private MarkerView markerView;
    /**
     * Created lazily on the first highlight and reused after that.
     */
    private MarkerViewManager markerViewManager;
    /**
     * A BehaviorSubject replays its latest MapView to each new subscriber. Route and highlight
     * requests made before the surface exists run once it arrives, and later ones run at once.
     * Route subscriptions stay active until detach, so another onSurfaceCreated reruns every
     * earlier route request. Highlight requests run once.
     */
    BehaviorSubject<MapView> mapView = BehaviorSubject.create();


    public TripDetailView(Context context, TripDetailViewListener listener) {
        super(context);

        // Sizes come from dimension resources in pixels, so they follow the device density.
        calloutWidth = getContext().getResources().getDimensionPixelSize(R.dimen.trip_detail_callout_width);
        calloutHeight = getContext().getResources().getDimensionPixelSize(R.dimen.trip_detail_callout_height);
        this.listener = listener;
        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Click(R.id.b_favorite)
    void bFavoriteClicked() {
        listener.onFavouriteClicked();
        firebase.logEvent("like_trip", null);
    }

    @Click(R.id.b_unfavorite)
    void bUnfavoriteClicked() {
        listener.onUnfavouriteClicked();
        firebase.logEvent("unlike_trip", null);
    }

    @Click(R.id.share_trip)
    void share_tripClicked() {
        Utils.logd("Share trip clicked");
        listener.onShareClicked();
    }

    @AfterViews
    @Override
    protected void afterViews() {
        super.afterViews();

        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);
        // Must follow view injection, since it reads toolbar, bFavorite and bUnfavorite.
        setupMenuItems();

        // Registering here makes onSurfaceCreated the point where the map subject first gets a
        // value.
        mapViewWidget.setSurfaceCreatedListener(this);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener(){
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only full expansion is logged; every other panel state is ignored.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Utils.logEventOnce("trip_summary_opened", null);
                }
            }
        });


    }

    @Override
    public void onPause() {
        // Forwards the host's lifecycle so the map widget pauses and resumes with the screen.
        mapViewWidget.onPause();
    }

    @Override
    public void onResume() {
       mapViewWidget.onResume();
    }

    @Override
    public void notifyRequestFailed(RequestError error, String requestId) {
        showRequestErrorToast(error, requestId);
    }

    @Override
    public void showFavouriteButton() {
        // INVISIBLE rather than GONE keeps the hidden button's space, so swapping the two buttons
        // does not shift the layout.
        bUnfavorite.setVisibility(View.INVISIBLE);
        bFavorite.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUnfavouriteButton() {
        bUnfavorite.setVisibility(View.VISIBLE);
        bFavorite.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideDeleteButton() {
        // deleteMenuItem is null until setupMenuItems creates it, so this needs afterViews to have
        // run.
        deleteMenuItem.setVisible(false);
    }

    @Override
    public void showDeleteButton() {
        deleteMenuItem.setVisible(true);
    }

    @Override
    public void showLoading() {
        // Child 1 of vfContent is the loading state; showTripDetails returns to child 0.
        vfContent.setDisplayedChild(1);
    }

    @Override
    public void showTripDetails(HashMap<String, String> tripDetails) {
        // Both columns are cleared first, so repeated calls replace the tiles instead of adding to
        // them.
        llHolderLeft.removeAllViews();
        llHolderRight.removeAllViews();

        // The arrays fix which metrics go in which column and in what order; each entry must be
        // one of the key constants or getTripDetailParams throws.
        String[] configLeft = getActivity().getResources().getStringArray(R.array.config_trip_view_left);
        String[] configRight = getActivity().getResources().getStringArray(R.array.config_trip_view_right);

        for (String config : configLeft) {
            addDetail(llHolderLeft, config, tripDetails);
        }

        for (String config : configRight) {
            addDetail(llHolderRight, config, tripDetails);
        }

        vfContent.setDisplayedChild(0);
    }

    private void addDetail(LinearLayout viewGroup, String key, HashMap<String, String> tripDetails) {
        TripDetailParams tripDetailParams = getTripDetailParams(key, tripDetails);

        // The generated TripDetailViewMetric_ builder gets the icon, the label and the value
        // string, which may be null.
        TripDetailViewMetric view = TripDetailViewMetric_.build(getContext(), tripDetailParams.rIcon, tripDetailParams.rText, tripDetailParams.value);
        viewGroup.addView(view);
    }

    private TripDetailParams getTripDetailParams(String key, HashMap<String, String> tripDetails) {

        // A configured key missing from the map gives a null value, which is passed on unchanged;
        // an unrecognised key falls to default and throws.
        String value = tripDetails.get(key);
        switch (key) {
            case TOT_ASCENT:
                return new TripDetailParams(R.drawable.ic_ascent, R.string.text_total_ascent, value);
            case TOT_DESCENT:
                return new TripDetailParams(R.drawable.ic_descent, R.string.text_total_descent, value);
            case MIN_ALTITUDE:
                return new TripDetailParams(R.drawable.ic_min_altitude, R.string.text_min_altitude, value);
            case MAX_ALTITUDE:
                return new TripDetailParams(R.drawable.ic_max_altitude, R.string.text_max_altitude, value);
            case TRIP_ECONOMY:
                return new TripDetailParams(R.drawable.ic_icons_trip_economy, R.string.trip_economy, value);
            case BAT_CONSUMPTION:
                return new TripDetailParams(R.drawable.ic_icons_batt_conspm, R.string.bat_consumption, value);
            case AVG_CADENCE:
                return new TripDetailParams(R.drawable.ic_icons_cadence_avg, R.string.avg_cadence, value);
            case AVG_TORQUE:
                return new TripDetailParams(R.drawable.ic_icons_torque_avg, R.string.avg_torque, value);
            case CO2_SAVED:
                return new TripDetailParams(R.drawable.ic_icons_co2_saved, R.string.co2_saved, value);
            case CAL_BURNED:
                return new TripDetailParams(R.drawable.ic_icons_calories_burnt, R.string.cal_burned, value);
            case AVG_SPEED:
                return new TripDetailParams(R.drawable.ic_avg_speed, R.string.text_avg_speed, value);
            case MAX_SPEED:
                return new TripDetailParams(R.drawable.ic_max_speed, R.string.text_max_speed, value);
            case DURATION:
                return new TripDetailParams(R.drawable.ic_time, R.string.text_duration, value);
            case DISTANCE:
                return new TripDetailParams(R.drawable.ic_distance, R.string.text_distance, value);
            default:
                throw new RuntimeException("Trip detail not recognised : " + key);
        }
    }

    @Override
    public void showDeletingTrip() {
        showProgressDialog(R.string.text_deleting_trip, PROGRESS_DIALOG_TAG_DELETING_TRIP);
    }

    @Override
    public void hideDeletingTrip() {
        hideProgressDialog(PROGRESS_DIALOG_TAG_DELETING_TRIP);
    }

    @Override
    public void showTripGraphView(int[] heightData, String heightUnits, Double[] speedData, Integer[] socData, Double[] torqueData, Double[] cadenceData, List<LatLng> latLngData) {
        // Share is shown and hidden together with the graph, so a trip without graph data offers
        // no share button.
        tripGraphView.setVisibility(View.VISIBLE);
        tripGraphView.setRouteData(heightData, speedData, socData, torqueData, cadenceData, latLngData, heightUnits, false);
        // Points the user selects on the graph go straight to listener.onTripPointHighlighted.
        tripGraphView.setListener(listener::onTripPointHighlighted);
        share_trip.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTripGraphView() {
        tripGraphView.setVisibility(View.GONE);
        share_trip.setVisibility(View.GONE);
    }

    @Override
    public void showTripRoute(String encodedPolyLine) {
        disposables.add(mapView.observeOn(AndroidSchedulers.mainThread())
                .subscribe(gMap -> {
                    gMap.getMapAsync(mapboxMap -> {
                        // setStyle loads the streets style and only then runs the callback, so
                        // source, layers, route and zoom are applied to the loaded style in that
                        // order; initLayers needs the source from initSource to exist first.
                        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", style -> {
                            initSource(style);
                            initLayers(style);
                            showRoute(mapboxMap, style, encodedPolyLine);
                            mapViewWidget.zoomToPolyline(encodedPolyLine);
                        });
                    });
                }));
    }

    @Override
    public void highLightTripPoint(LatLng latLng, Integer soc, String socUnits, String shortDistanceUnit, String speed, String speedUnits,
                                   String torque, String torqueUnits, String cadence, String cadenceUnits, String height, String heightUnits) {

        // This chain has no observeOn, so it runs on whichever thread calls onNext on the subject
        // or calls this method.
        disposables.add(mapView.take(1).subscribe(new Consumer<MapView>() {
            @Override
            public void accept(MapView gMap) throws Exception {
                gMap.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap) {
                        // getStyle with a callback holds the annotation back until the map has a
                        // loaded style.
                        mapboxMap.getStyle(new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(@NonNull Style style) {
                                addAnnotation(mapboxMap, latLng, soc, socUnits, speed, speedUnits, torque, torqueUnits, cadence, cadenceUnits, height, heightUnits);
                            }
                        });
                    }
                });
            }
        }));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Compares by identity with the item made in setupMenuItems; returning true marks the
        // click as handled, and false leaves other items to other handlers.
        if (item == deleteMenuItem) {
            listener.onDeleteTripClicked();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing here stops queued map work from touching the map after the view is gone.
        disposables.dispose();
    }

    @Override
    public void onSurfaceCreated(MapView surfaceView) {
        // The surface is pushed first, so all queued route and highlight subscriptions run before
        // the listener is told the map is ready, and any request it makes in onMapReady runs right
        // away.
        mapView.onNext(surfaceView);
        mapView.getValue().getMapAsync(mapboxMap -> {
            // Rotate gestures are switched off, so users cannot rotate the map by gesture.
            mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
        });

        TypedValue ta = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.mapStyle, ta, true);
        listener.onMapReady();
    }

    private void initSource(@NonNull Style loadedMapStyle) {
        // The source starts as an empty feature collection, so the route layer built on it draws
        // nothing; the visible line comes from the LineManager in showRoute.
        loadedMapStyle.addSource(new GeoJsonSource(ROUTE_SOURCE_ID, FeatureCollection.fromFeatures(new Feature[0])));
    }

    private void initLayers(@NonNull Style loadedMapStyle) {
        LineLayer routeLayer = new LineLayer(ROUTE_LAYER_ID, ROUTE_SOURCE_ID);

        // Round caps and joins, a width of 5 and a fixed colour, applied to anything the route
        // source holds.
        routeLayer.setProperties(
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineColor(Color.parseColor("#009688")));
        loadedMapStyle.addLayer(routeLayer);

        // The drawable is registered under RED_PIN_ICON_ID so the symbol layer can refer to it by
        // that ID.
        loadedMapStyle.addImage(RED_PIN_ICON_ID, BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_vehicle_id)));
        // Ignore-placement and allow-overlap keep the icon drawn when it collides with other
        // symbols, and the offset moves it 9 units up from its anchor.
        loadedMapStyle.addLayer(new SymbolLayer(ICON_LAYER_ID, ICON_SOURCE_ID).withProperties(
                PropertyFactory.iconImage(RED_PIN_ICON_ID),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconOffset(new Float[] {0f, -9f})));
    }

    private void showRoute(MapboxMap mapboxMap, Style style, String encodedPolyLine) {
        // take(1) on the BehaviorSubject gets the current surface at once, because this only runs
        // from the route chain after a surface was emitted.
        disposables.add(mapView.take(1).subscribe(new Consumer<MapView>() {
            @Override
            public void accept(MapView mapView) throws Exception {
                LineManager lineManager = new LineManager(mapView, mapboxMap, style);
                // The polyline must decode to at least one point, because its last point is read
                // for the destination pin.
                List<LatLng> decodedPolyLine = PolyUtil.decode(encodedPolyLine);
                // Drawn as a blue line of width 5 through the LineManager, apart from the style's
                // route layer.
                LineOptions lineOptions = new LineOptions()
                        .withLatLngs(Utils.convertToMapBox(decodedPolyLine))
                        .withLineColor(ColorUtils.colorToRgbaString(Color.BLUE))
                        .withLineWidth(5f);
                lineManager.create(lineOptions);
                mapViewWidget.showDestinationPin(decodedPolyLine.get(decodedPolyLine.size()-1));
            }
        }));



    }

    /**
     * synchronized keeps the lazy manager creation and the remove-then-add of the marker from
     * interleaving when highlights arrive on different threads.
     */
    private synchronized void addAnnotation(MapboxMap mapboxMap, LatLng latLng, Integer soc, String socUnits, String speed, String speedUnits,
                                               String torque, String torqueUnits, String cadence, String cadenceUnits, String height, String heightUnits) {
        disposables.add(mapView.take(1).subscribe(mapView -> {
            if (markerViewManager == null) {
                markerViewManager = new MarkerViewManager(mapView, mapboxMap);
            }

            // Removing the previous marker keeps at most one callout on the map.
            if (this.markerView != null) {
                markerViewManager.removeMarker(markerView);
            }

            // The callout_metrics array picks which metric lines the callout shows and in what
            // order.
            View detailDataLayout = getCalloutView(getContext().getResources().getStringArray(R.array.callout_metrics), torque, torqueUnits, cadence,
                    cadenceUnits, soc, socUnits, speed, speedUnits, height, heightUnits);

            this.markerView = new MarkerView(Utils.convertToMapBox(latLng), detailDataLayout);
            // Anchor the callout's bottom centre on the highlighted point
            this.markerView.setOnPositionUpdateListener(new MarkerView.OnPositionUpdateListener() {
                @Override
                public PointF onUpdate(@NonNull PointF markerPosition) {
                    PointF correctedPosition = new PointF();
                    // For example, a 200 by 100 pixel callout with its point at (500, 400) gets
                    // its origin moved to (400, 300).
                    correctedPosition.x = markerPosition.x - ((float)calloutWidth/2);
                    correctedPosition.y = markerPosition.y - ((float)calloutHeight);
                    return correctedPosition;
                }
            });


            markerViewManager.addMarker(this.markerView);
        }));
    }

    private View getCalloutView(String[] metricList, String torque, String torqueUnits,
                                String cadence, String cadenceUnits, Integer soc, String socUnits,
                                String speed, String speedUnits, String height, String hieghtUnits) {
        // Inflated without a parent because the MarkerView hosts the callout.
        final View calloutView = getActivity().getLayoutInflater().inflate(R.layout.custom_map_detail_callout, null);
        LinearLayout calloutDataLayout = (LinearLayout) calloutView.findViewById(R.id.callout_data_list);
        for (String metric: metricList) {
            // soc is converted with toString here, so a null soc cannot be passed in.
            calloutDataLayout.addView(getMetricView(metric, torque, torqueUnits, cadence, cadenceUnits, soc.toString(),
                    socUnits, speed, speedUnits, height, hieghtUnits));
        }
        return calloutView;
    }

    private View getMetricView(String metic, String torque, String torqueUnits,
                               String cadence, String cadenceUnits, String soc, String socUnits,
                                String speed, String speedUnits, String height, String heightUnits) {
        // Builds an asset path from the font_family string (a value of Roboto gives
        // fonts/Roboto-Bold.ttf) and loads the typeface again for each metric line.
        String fontPath = String.format("fonts/%s-Bold.ttf", getContext().getString(R.string.font_family));
        Typeface plain = Typeface.createFromAsset(getContext().getAssets(),fontPath);

        TextView metricView = new TextView(getContext());

        String value;
        String unit;
        @StringRes int id;

        // Only SPEED, SOC, TORQUE, CADENCE and HEIGHT are accepted; any other callout_metrics
        // entry throws.
        switch (metic) {
            case "SPEED":
                value = speed;
                unit = speedUnits;
                id = R.string.speed_callout;
                break;
            case "SOC":
                value = soc;
                unit = socUnits;
                id = R.string.soc_callout;
                break;
            case "TORQUE":
                value = torque;
                unit = torqueUnits;
                id = R.string.torque_callout;
                break;
            case "CADENCE":
                value = cadence;
                unit = cadenceUnits;
                id = R.string.cadence_callout;
                break;
            case "HEIGHT":
                value = height;
                unit = heightUnits;
                id = R.string.height_callout;
                break;
            default:
                throw new RuntimeException("Callout Metric not Supported");
        }


        metricView.setTypeface(plain);
        // Label, value and unit are joined with no separator, so any spacing has to come from the
        // label resource or the unit string; a null value or unit prints as "null".
        metricView.setText(String.format(Locale.getDefault(), "%s%s%s", getContext().getResources().getString(id), value, unit));

        return metricView;
    }

    private void setupMenuItems() {
        // Group, item ID and order are all 0, and the item starts hidden until the presenter calls
        // showDeleteButton.
        deleteMenuItem = toolbar.getMenu().add(0, 0, 0, R.string.btn_delete);
        deleteMenuItem.setVisible(false);

        // Both favourite buttons start invisible until the presenter picks one of the two states.
        bFavorite.setVisibility(View.INVISIBLE);
        bUnfavorite.setVisibility(View.INVISIBLE);

        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Greys out a tile when condition is false: the icon drops to half opacity and both texts turn
     * grey. A true condition leaves the tile unchanged, and the same tile is returned either way.
     */
    private View disable(TripDetailViewMetric tripDetailViewMetric, boolean condition) {
        if (!condition) {
            tripDetailViewMetric.ivIcon.setAlpha(0.5f);
            tripDetailViewMetric.tvTitle.setTextColor(Color.GRAY);
            tripDetailViewMetric.tvValue.setTextColor(Color.GRAY);
        }

        return tripDetailViewMetric;
    }

    @Override
    public void hideTripRoute() {

    }
}
