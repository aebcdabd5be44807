// Stand-in for the Mapbox marker-view plugin (com.mapbox.mapboxsdk.plugins.markerview): an Android view pinned to
// a map position.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView {
    public interface OnPositionUpdateListener {
        PointF onUpdate(@NonNull PointF pointF);
    }

    private LatLng latLng;
    private final View view;
    private OnPositionUpdateListener onPositionUpdateListener;
    MarkerViewManager manager;

    public MarkerView(@NonNull LatLng latLng, @NonNull View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public void setLatLng(@NonNull LatLng latLng) {
        this.latLng = latLng;
        if (manager != null) {
            manager.place(this);
        }
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public View getView() {
        return view;
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        this.onPositionUpdateListener = listener;
    }

    OnPositionUpdateListener getOnPositionUpdateListener() {
        return onPositionUpdateListener;
    }
}
