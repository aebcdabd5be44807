// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation, not served here): the navigation client. A route
// request goes, as in the real client, to the Directions API at the options' base URL
// (<baseUrl>/directions/v5/<user>/<profile>/<lng,lat;lng,lat>), on a worker thread; the answer is parsed with the
// real mapbox-sdk-services models and handed to the callback on the main thread.
package com.mapbox.navigation.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.geojson.Point;
import com.mapbox.navigation.base.options.NavigationOptions;
import com.mapbox.navigation.core.directions.session.RoutesRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapboxNavigation {
    private final NavigationOptions options;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;

    public MapboxNavigation(NavigationOptions options) {
        this.options = options;
    }

    public static NavigationOptions.Builder defaultNavigationOptionsBuilder(Context context, String accessToken) {
        return new NavigationOptions.Builder(context).accessToken(accessToken);
    }

    public void requestRoutes(RouteOptions routeOptions, RoutesRequestCallback callback) {
        new Thread(() -> {
            try {
                List<DirectionsRoute> routes = fetch(routeOptions);
                main.post(() -> {
                    if (destroyed) {
                        callback.onRoutesRequestCanceled(routeOptions);
                    } else {
                        callback.onRoutesReady(routes);
                    }
                });
            } catch (Exception e) {
                main.post(() -> callback.onRoutesRequestFailure(e, routeOptions));
            }
        }, "directions-request").start();
    }

    private List<DirectionsRoute> fetch(RouteOptions o) throws IOException {
        StringBuilder coords = new StringBuilder();
        for (Point p : o.coordinates()) {
            coords.append(coords.length() == 0 ? "" : ";").append(String.format(Locale.US, "%.6f,%.6f", p.longitude(), p.latitude()));
        }
        // The query always asks for polyline6 geometry with steps and banner instructions, and
        // reads only coordinates, user, profile, alternatives, exclude, base URL and token from
        // the options; the real client builds its request from all route options.
        String url = o.baseUrl() + "/directions/v5/" + o.user() + "/" + o.profile() + "/" + coords
                + "?alternatives=" + Boolean.TRUE.equals(o.alternatives()) + "&geometries=polyline6&steps=true&banner_instructions=true"
                + (o.exclude() != null ? "&exclude=" + URLEncoder.encode(o.exclude(), "UTF-8") : "")
                + "&access_token=" + URLEncoder.encode(String.valueOf(o.accessToken()), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        int status = c.getResponseCode();
        if (status != 200) {
            throw new IOException("directions HTTP " + status);
        }
        DirectionsResponse response;
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            response = DirectionsResponse.fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
        List<DirectionsRoute> routes = new ArrayList<>();
        for (DirectionsRoute r : response.routes()) {
            routes.add(r.toBuilder().routeOptions(o).build());
        }
        return routes;
    }

    /**
     * Only sets a flag, so a running request still finishes and is then reported as canceled,
     * whereas the real client cancels pending requests.
     */
    public void onDestroy() {
        destroyed = true;
    }
}
