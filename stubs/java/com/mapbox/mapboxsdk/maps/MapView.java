// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): the map view. No tiles are drawn (the renderer is
// native code): the view shows a plain background by style (dark or light) and hosts marker views. It keeps
// its lifecycle state, hands out one MapboxMap once created, and turns touches into the map's click,
// long-click and move callbacks at the projected position.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private MapboxMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private String state = "new";
    private boolean moving;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                moving = false;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                LatLng at = map.getProjection().fromScreenLocation(new PointF(e.getX(), e.getY()));
                for (MapboxMap.OnMapClickListener l : new ArrayList<>(map.clickListeners)) {
                    if (l.onMapClick(at)) {
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LatLng at = map.getProjection().fromScreenLocation(new PointF(e.getX(), e.getY()));
                for (MapboxMap.OnMapLongClickListener l : new ArrayList<>(map.longClickListeners)) {
                    if (l.onMapLongClick(at)) {
                        break;
                    }
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!moving) {
                    moving = true;
                    for (MapboxMap.OnMoveListener l : new ArrayList<>(map.moveListeners)) {
                        l.onMoveBegin(null);
                    }
                }
                PointF centre = map.getProjection().toScreenLocation(map.getCameraPosition().target);
                LatLng target = map.getProjection().fromScreenLocation(new PointF(centre.x + dx, centre.y + dy));
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).build()));
                for (MapboxMap.OnMoveListener l : new ArrayList<>(map.moveListeners)) {
                    l.onMove(null);
                }
                return true;
            }
        });
    }

    /** The map is ready, as with the real renderer, only after this call has returned (on the main looper). */
    public void onCreate(Bundle savedInstanceState) {
        state = "created";
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = new MapboxMap(this);
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
            waiting.clear();
            for (OnMapReadyCallback c : callbacks) {
                c.onMapReady(map);
            }
        });
    }

    public void onStart() {
        state = "started";
    }

    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onStop() {
        state = "stopped";
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        state = "destroyed";
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The last lifecycle call: new, created, started, resumed, paused, stopped or destroyed. */
    public String getLifecycleState() {
        return state;
    }

    /** Runs the callback with the map, at once when it is ready, else once it is. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    void styleChanged(String uri) {
        setBackgroundColor(uri != null && uri.contains("dark") ? Color.rgb(0x24, 0x28, 0x2E) : Color.rgb(0xE8, 0xE4, 0xD8));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && moving) {
            moving = false;
            for (MapboxMap.OnMoveListener l : new ArrayList<>(map.moveListeners)) {
                l.onMoveEnd(null);
            }
        }
        return gestures.onTouchEvent(event);
    }
}
