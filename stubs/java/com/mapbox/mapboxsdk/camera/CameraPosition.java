// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): a camera position. -1 (or null) marks a value the
// builder left unset; the map keeps its current value for it.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Unlike Mapbox's CameraPosition, this class has no equals or hashCode override, so two positions
 * with the same values compare unequal.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;
    public final double[] padding;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing, double[] padding) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.padding = padding;
    }

    /** This position with the unset values taken from current. */
    CameraPosition over(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                zoom != -1 ? zoom : current.zoom,
                tilt != -1 ? tilt : current.tilt,
                bearing != -1 ? bearing : current.bearing,
                padding != null ? padding : current.padding);
    }

    public static final class Builder {
        private LatLng target;
        private double zoom = -1;
        private double tilt = -1;
        private double bearing = -1;
        private double[] padding;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder padding(double left, double top, double right, double bottom) {
            this.padding = new double[]{left, top, right, bottom};
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing, padding);
        }
    }
}
