// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): the map controller. Keeps the camera, style, gesture
// settings and location component the code sets and runs the callbacks; camera moves and animations end at once.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    public interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(@NonNull LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnScaleListener {
        void onScaleBegin(@NonNull StandardScaleGestureDetector detector);

        void onScale(@NonNull StandardScaleGestureDetector detector);

        void onScaleEnd(@NonNull StandardScaleGestureDetector detector);
    }

    public interface OnRotateListener {
        void onRotateBegin(@NonNull RotateGestureDetector detector);

        void onRotate(@NonNull RotateGestureDetector detector);

        void onRotateEnd(@NonNull RotateGestureDetector detector);
    }

    public interface OnMoveListener {
        void onMoveBegin(@NonNull MoveGestureDetector detector);

        void onMove(@NonNull MoveGestureDetector detector);

        void onMoveEnd(@NonNull MoveGestureDetector detector);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Projection projection = new Projection(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 1, 0, 0, new double[4]);
    private Style style;
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    final List<OnMapClickListener> clickListeners = new ArrayList<>();
    final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    /**
     * Scale and rotate listeners are only stored: nothing here calls them, while Mapbox calls them
     * during pinch and rotate gestures.
     */
    final List<OnScaleListener> scaleListeners = new ArrayList<>();
    final List<OnRotateListener> rotateListeners = new ArrayList<>();
    final List<OnMoveListener> moveListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();

    MapboxMap(MapView view) {
        this.view = view;
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(@NonNull CameraPosition position) {
        moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(position));
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition);
        for (OnCameraMoveListener l : new ArrayList<>(cameraMoveListeners)) {
            l.onCameraMove();
        }
        view.invalidate();
    }

    /**
     * This jumps at once, like moveCamera, whereas Mapbox eases the camera over a default
     * duration.
     */
    public void easeCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored and the move is immediate, whereas Mapbox animates over that many
     * milliseconds.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    /** The style loads, as with the real renderer, after this call has returned (on the main looper). */
    public void setStyle(String uri, Style.OnStyleLoaded loaded) {
        style = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            style = new Style(uri);
            view.styleChanged(uri);
            if (loaded != null) {
                loaded.onStyleLoaded(style);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiters);
            styleWaiters.clear();
            for (Style.OnStyleLoaded w : waiting) {
                w.onStyleLoaded(style);
            }
        });
    }

    /** The current style, or null before one was set. */
    public Style getStyle() {
        return style;
    }

    /** Runs the callback with the style once one is loaded. */
    public void getStyle(@NonNull Style.OnStyleLoaded loaded) {
        if (style != null) {
            loaded.onStyleLoaded(style);
        } else {
            styleWaiters.add(loaded);
        }
    }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void addOnMapLongClickListener(@NonNull OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void addOnScaleListener(@NonNull OnScaleListener listener) {
        scaleListeners.add(listener);
    }

    public void addOnRotateListener(@NonNull OnRotateListener listener) {
        rotateListeners.add(listener);
    }

    public void addOnMoveListener(@NonNull OnMoveListener listener) {
        moveListeners.add(listener);
    }
}
