// Stand-in for Mapbox Navigation UI v1 (com.mapbox.navigation.ui): what to navigate and who listens.
package com.mapbox.navigation.ui;

import android.content.Context;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.navigation.core.arrival.ArrivalObserver;
import com.mapbox.navigation.core.trip.session.RouteProgressObserver;
import com.mapbox.navigation.ui.listeners.BannerInstructionsListener;

public final class NavigationViewOptions {
    final DirectionsRoute directionsRoute;
    final boolean shouldSimulateRoute;
    final BannerInstructionsListener bannerInstructionsListener;
    final ArrivalObserver arrivalObserver;
    final RouteProgressObserver routeProgressObserver;

    private NavigationViewOptions(Builder b) {
        directionsRoute = b.directionsRoute;
        shouldSimulateRoute = b.shouldSimulateRoute;
        bannerInstructionsListener = b.bannerInstructionsListener;
        arrivalObserver = b.arrivalObserver;
        routeProgressObserver = b.routeProgressObserver;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private DirectionsRoute directionsRoute;
        private boolean shouldSimulateRoute;
        private BannerInstructionsListener bannerInstructionsListener;
        private ArrivalObserver arrivalObserver;
        private RouteProgressObserver routeProgressObserver;

        public Builder directionsRoute(DirectionsRoute route) {
            directionsRoute = route;
            return this;
        }

        /**
         * Stored but never read by this stub's NavigationView, which always follows live device
         * fixes; in the UI library, true makes the view replay the route instead.
         */
        public Builder shouldSimulateRoute(boolean simulate) {
            shouldSimulateRoute = simulate;
            return this;
        }

        public Builder bannerInstructionsListener(BannerInstructionsListener listener) {
            bannerInstructionsListener = listener;
            return this;
        }

        public Builder arrivalObserver(ArrivalObserver observer) {
            arrivalObserver = observer;
            return this;
        }

        public Builder routeProgressObserver(RouteProgressObserver observer) {
            routeProgressObserver = observer;
            return this;
        }

        public NavigationViewOptions build() {
            if (directionsRoute == null) {
                throw new IllegalStateException("directionsRoute missing");
            }
            return new NavigationViewOptions(this);
        }
    }
}
