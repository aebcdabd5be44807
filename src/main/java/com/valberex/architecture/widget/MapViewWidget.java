/*
 * Wraps a map view in a layout and turns map gestures into calls on the widget's own listeners.
 * afterViews must run first: it finds and creates the map, and with location permission it loads a
 * night or day style, then tells the surface listener and zooms to street level. At the same time
 * it polls every 100 ms until the style is fully loaded, then enables location tracking. Camera
 * moves, zooms and the destination pin go through getMapAsync, so they take effect once the map is
 * ready. The lifecycle methods forward to the map.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.map.model.FollowLocationModel;
import com.valberex.architecture.component.shared.PolyUtil;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MapViewWidget extends RelativeLayout {

    public MapViewWidget(Context context) {
        super(context);
    }

    public MapViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Interface Listeners
     */

    public interface LocationSelectedListener {
        /**
         * Receives the long-pressed point converted to the app's own LatLng type.
         */
        void onLocationSelected(com.valberex.architecture.component.shared.LatLng latLng);
    }

    public interface SurfaceCreatedListener {
        void onSurfaceCreated(MapView mapView);
    }

    interface VehicleMapAnnotationClickListener {
        /**
         * Receives the tapped point in the map library's LatLng type.
         */
        void onMapTapped(LatLng latLng);
    }

    public interface AnnotationClickListener {
        void onAnnotationClicked(int id);
    }

    public interface UserInteractedListener {
        void onUserInteracted();
    }

    /**
     * Map Lifecycle
     */

    public void onResume() {
        // Needs afterViews to have set mapView; in edit mode mapView stays null.
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * The widget leaves the window when its screen is destroyed or its view is rebuilt, and the map
     * is released then.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mapView.onDestroy();
    }

    /**
     * Interactions
     */

    public void onActionPan() {
        if (userInteractedListener != null)
            userInteractedListener.onUserInteracted();
    }

    public void onActionZoom() {
        if (userInteractedListener != null)
            userInteractedListener.onUserInteracted();
    }

    public void onSingleTap(LatLng skScreenPoint) {
        if (mapAnnotationClickListener != null) {
            mapAnnotationClickListener.onMapTapped(skScreenPoint);
        }
    }

    public void onRotateMap() {
        if (userInteractedListener != null)
            userInteractedListener.onUserInteracted();
    }

    public void onLongPress(LatLng point) {
        // Reported only once the map exists and a location-selected listener is set.
        if (mapView != null) {
            if (locationSelectedListener != null)
                locationSelectedListener.onLocationSelected(
                        new com.valberex.architecture.component.shared.LatLng(point.getLatitude(), point.getLongitude()));
        }
    }

    public void showDestinationPin(com.valberex.architecture.component.shared.LatLng latLng) {
        mapView.getMapAsync(mapboxMap -> {
            // The marker manager is made on the first call; later calls remove the previous pin
            // first, so only one destination pin is tracked.
            if (markerViewManager == null)
                markerViewManager = new MarkerViewManager(mapView, mapboxMap);
            else if (markerView != null)
                markerViewManager.removeMarker(markerView);
            MapViewWidget widget = this;
            markerView = new MarkerView(Utils.convertToMapBox(latLng), getPinView());
            // Each time the map repositions the marker, its drawn point is moved up by 60 dp, the
            // height of the pin view, with x unchanged.
            markerView.setOnPositionUpdateListener(pointF -> widget.adjustPointToCenter(pointF));
            markerViewManager.addMarker(markerView);
        });
    }

    public void hideDestinationPin() {
        if (markerViewManager != null && markerView != null)
            markerViewManager.removeMarker(markerView);
    }

    public void zoomToPolyline(String encodedPolyline) {
        List<com.valberex.architecture.component.shared.LatLng> polyline = PolyUtil.decode(encodedPolyline);
        // Compares every pair of points, so n points cost n*n distance calls (100 points give
        // 10,000); the pair with the largest distance decides the zoom.
        com.valberex.architecture.component.shared.LatLng farthestTo = null, farthestFrom = null;
        double biggestDistance = 0;
        for (com.valberex.architecture.component.shared.LatLng pointa : polyline)
            for (com.valberex.architecture.component.shared.LatLng pointb : polyline) {
                double distance = Utils.calculateDistance(pointa.latitude, pointa.longitude, pointb.latitude, pointb.longitude);
                if (distance > biggestDistance) {
                    biggestDistance = distance;
                    farthestFrom = pointa;
                    farthestTo = pointb;
                }
            }
        // An empty polyline, or one whose points all coincide, leaves the distance at 0 and the
        // camera unchanged.
        if (farthestFrom != null && farthestTo != null)
            zoomToTwoPoints(farthestFrom, farthestTo);
    }

    public void zoomToTwoPoints(com.valberex.architecture.component.shared.LatLng point1, com.valberex.architecture.component.shared.LatLng point2) {
        // Reports this programmatic zoom to the interaction listener the same way as a user
        // gesture.
        if (userInteractedListener != null)
            userInteractedListener.onUserInteracted();
        com.valberex.architecture.component.shared.LatLng midPoint = Utils.getMidPoint(point1.latitude, point1.longitude, point2.latitude, point2.longitude);
        // The span between the points is padded by 30% and then halved before it is turned into a
        // zoom level.
        double distance = Utils.calculateDistance(point1.latitude, point1.longitude, point2.latitude, point2.longitude) * 1.3;
        double exponent = 0.5;
        double meters = distance / 2;
        // The half-span is divided by the constant, passed to Utils.logOfBase with base 0.5, and
        // then lowered by 2.
        double zoom = Utils.logOfBase(exponent, meters / 52428800) - 2d;
        setZoomSmooth(zoom, getResources().getInteger(android.R.integer.config_longAnimTime));
        // The same zoom goes, together with the midpoint as target, into a 2000 ms camera
        // animation.
        setMapLocation(zoom, null, midPoint.latitude, midPoint.longitude, null, null);
    }

    public void setMapLocation(Double zoomLevel, Double pitch, Double lat, Double lon, Double bearing, Double screenOffsetTop) {

        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();

        // Each null argument leaves that property out of the camera position; a target needs both
        // lat and lon, and screenOffsetTop becomes top padding only.
        if (zoomLevel != null)
            cameraPositionBuilder.zoom(zoomLevel);
        if (pitch != null)
            cameraPositionBuilder.tilt(pitch);
        if (bearing != null)
            cameraPositionBuilder.bearing(bearing);
        if (lat != null && lon != null)
            cameraPositionBuilder.target(new LatLng(lat, lon));
        if (screenOffsetTop != null)
            cameraPositionBuilder.padding(0, screenOffsetTop, 0, 0);
        // Before afterViews, or in edit mode, mapView is null and the request is only logged.
        if (mapView != null)
            mapView.getMapAsync(mapboxMap -> mapboxMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()),
                    2000));
        else
            Utils.loge("setMapLocation map null. tilt = " + pitch);
    }

    public void zoomToStreetLevel() {
        setZoomSmooth(17.0, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener surfaceCreatedListener) {
        this.surfaceCreatedListener = surfaceCreatedListener;
    }

    public void setUserInteractedListener(UserInteractedListener userInteractedListener) {
        this.userInteractedListener = userInteractedListener;
    }

    public void setLocationSelectedListener(LocationSelectedListener locationSelectedListener) {
        this.locationSelectedListener = locationSelectedListener;
    }

    FollowLocationModel followLocationModel;
    protected View mapOverlay;
    private MapView mapView;
    private SurfaceCreatedListener surfaceCreatedListener;
    private UserInteractedListener userInteractedListener;
    private VehicleMapAnnotationClickListener mapAnnotationClickListener;
    private LocationComponent locationComponent;
    private LocationSelectedListener locationSelectedListener;
    /**
     * Starts out already disposed so it is never null, and is replaced by the polling subscription
     * once a style is available.
     */
    private Disposable waitingForSyleSub = Disposables.disposed();
    /**
     * Created lazily by showDestinationPin; null until a pin is first shown.
     */
    private MarkerViewManager markerViewManager;
    private MarkerView markerView;

    void afterViews() {

        if (isInEditMode())
            return;

        mapView = findViewById(R.id.mapViewHolder);
        mapView.onCreate(null);

        // Without location permission the map is created, but no style, gesture listeners or
        // location tracking are set up.
        if (Utils.hasLocationPermission(getContext()))
            mapView.getMapAsync(mapboxMap -> {
                mapboxMap.setStyle(getStyle(), style -> {
                    // The surface listener must be set before the style finishes loading, because
                    // it is called without a null check.
                    surfaceCreatedListener.onSurfaceCreated(mapView);
                    zoomToStreetLevel();
                });
                // poll until the style is fully loaded before enabling the location component
                mapboxMap.getStyle(style -> waitingForSyleSub = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // Ticks from interval are moved to the main thread before this check
                            // touches the style. Disposing after the first fully loaded tick stops
                            // the polling, so the component is enabled once per style callback.
                            if (style.isFullyLoaded()) {
                                enableLocationComponent(mapboxMap, style);
                                waitingForSyleSub.dispose();
                            }
                        }));

                // Gesture listeners are added right away, without waiting for the style.
                setUpMap(mapboxMap);
            });

    }

    private String getStyle() {
        // Only an explicit night mode picks the dark style; follow-system and all other modes get
        // the streets style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            return "mapbox://styles/mapbox/dark-v10";
        return "mapbox://styles/mapbox/streets-v11";
    }


    private PointF adjustPointToCenter(PointF pointF) {
        return new PointF(pointF.x - Utils.dpToPx(getContext(), 0), pointF.y - Utils.dpToPx(getContext(), 60));
    }


    private View getPinView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.nav_finish_flag));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(Utils.dpToPx(getContext(), 60)),
                Math.round(Utils.dpToPx(getContext(), 60))));
        return imageView;
    }

    private void setUpMap(MapboxMap mapboxMap) {
        // Returning false leaves the click unconsumed, so other map click listeners still receive
        // it.
        mapboxMap.addOnMapLongClickListener(point -> {
            onLongPress(point);
            return false;
        });

        mapboxMap.addOnMapClickListener(point -> {
            onSingleTap(point);
            return false;
        });

        // Scale and rotate gestures report at their start and on every step, so one gesture can
        // notify the interaction listener many times; pans report only at their start.
        mapboxMap.addOnScaleListener(new MapboxMap.OnScaleListener() {
            @Override
            public void onScaleBegin(StandardScaleGestureDetector detector) {
                onActionZoom();
            }

            @Override
            public void onScale(StandardScaleGestureDetector detector) {
                onActionZoom();
            }

            @Override
            public void onScaleEnd(StandardScaleGestureDetector detector) {
            }
        });

        mapboxMap.addOnRotateListener(new MapboxMap.OnRotateListener() {
            @Override
            public void onRotateBegin(RotateGestureDetector detector) {
                onRotateMap();
            }

            @Override
            public void onRotate(RotateGestureDetector detector) {
                onRotateMap();
            }

            @Override
            public void onRotateEnd(RotateGestureDetector detector) {
            }
        });

        mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
            @Override
            public void onMoveBegin(MoveGestureDetector detector) {
                onActionPan();
            }

            @Override
            public void onMove(MoveGestureDetector detector) {
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector) {
            }
        });
    }

    private void enableLocationComponent(MapboxMap mapboxMap, Style loadedMapStyle) {

        // Needs a fully loaded style, which is why it is called from the polling in afterViews.
        locationComponent = mapboxMap.getLocationComponent();

        locationComponent.activateLocationComponent(
                LocationComponentActivationOptions.builder(mapView.getContext(), loadedMapStyle).build());
        locationComponent.setLocationComponentEnabled(true);
        // This is the same camera mode that setFollow(true) restores.
        locationComponent.setCameraMode(24);
        locationComponent.setRenderMode(4);
    }

    private void setZoomSmooth(Double zoom, int duration) {
        // Dereferences mapView, so it must run after afterViews; the zoom is applied once the map
        // is ready.
        mapView.getMapAsync(map -> map.animateCamera(CameraUpdateFactory.zoomTo(zoom), duration));
    }

    public void setFollow(boolean follow) {
        // Does nothing until the location component has been enabled; false and true switch
        // between the two camera modes used in this class.
        if (locationComponent != null) {
            if (!follow)
                locationComponent.setCameraMode(8);
            else
                locationComponent.setCameraMode(24);
        }
    }

}
