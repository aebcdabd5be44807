// Stand-in backend module for navigation (part of the Backend stand-in):
// - GET /userapi/v1/heights?polyline=<Google polyline, precision 5>&apiKey=..: the elevation in metres of each point
//   of the polyline, from a fixed smooth terrain function of latitude and longitude;
// - GET /directions/v5/<user>/<profile>/<lng,lat;...>: the Mapbox Directions API, where the Mapbox Navigation stand-in
//   asks. Routes are computed from the requested first and last coordinates: the main one goes north/south first,
//   then east/west; with alternatives=true a second one goes east/west first. Geometry is polyline6, densified every
//   25 m; one leg with a depart step, a turn step at the corner (left/right from the two bearings) and an arrive step,
//   each with the banner of the maneuver that ends it; durations at the profile's speed;
// - GET /geocoding/v1/search?q=<text>&limit=<n>[&bbox=<minLat,minLng,maxLat,maxLng>]: the known places whose name
//   holds the text (any case), inside the box, at most n; POST /geocoding/v1/places {name, lat, lng} adds a place.
//   It starts with a few towns around the Alps.
package com.valberex.stub.backend;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.BannerText;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.api.directions.v5.models.StepManeuver;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NavigationApi implements Backend.Module {
    private static final double DENSIFY_METRES = 25;

    public static final class Place {
        public String name;
        public double lat;
        public double lng;

        Place(String name, double lat, double lng) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final List<Place> places = new CopyOnWriteArrayList<>(Arrays.asList(
            new Place("Ljubljana, Slovenia", 46.0569, 14.5058),
            new Place("Maribor, Slovenia", 46.5547, 15.6459),
            new Place("Graz, Austria", 47.0707, 15.4395),
            new Place("Salzburg, Austria", 47.8095, 13.0550),
            new Place("Vienna, Austria", 48.2082, 16.3738),
            new Place("Munich, Germany", 48.1351, 11.5820),
            new Place("Krakow, Poland", 50.0647, 19.9450),
            new Place("Hamburg, Germany", 53.5511, 9.9937)));

    @Override
    public void install(Backend backend) {
        backend.route("GET", "/geocoding/v1/search", r -> {
            String q = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
            double[] box = null;
            if (r.query.containsKey("bbox")) {
                String[] b = r.query.get("bbox").split(",");
                box = new double[]{Double.parseDouble(b[0]), Double.parseDouble(b[1]), Double.parseDouble(b[2]), Double.parseDouble(b[3])};
            }
            List<Place> found = new ArrayList<>();
            for (Place p : places) {
                boolean inBox = box == null || (p.lat >= box[0] && p.lng >= box[1] && p.lat <= box[2] && p.lng <= box[3]);
                if (!q.isEmpty() && p.name.toLowerCase(Locale.ROOT).contains(q) && inBox && found.size() < limit) {
                    found.add(p);
                }
            }
            return Backend.Response.ok(found);
        });
        backend.route("POST", "/geocoding/v1/places", r -> {
            Place p = r.json(Place.class);
            places.add(p);
            return Backend.Response.json(201, p);
        });
        backend.route("GET", "/userapi/v1/heights", r -> {
            String polyline = r.query.get("polyline");
            if (polyline == null) {
                return Backend.Response.json(400, "{\"message\":\"polyline missing\"}");
            }
            List<Double> heights = new ArrayList<>();
            for (Point p : PolylineUtils.decode(polyline, 5)) {
                heights.add(elevation(p.latitude(), p.longitude()));
            }
            return Backend.Response.ok(heights);
        });
        // Only the profile segment is read, and every coordinate except the first and last is
        // dropped, so the response always holds a single leg from start to end. The Mapbox
        // Directions API instead routes through each given waypoint and returns one leg per pair
        // of consecutive waypoints.
        backend.route("GET", "/directions/v5/([^/]+)/([^/]+)/([^/]+)", r -> {
            String[] coords = r.group(3).split(";");
            if (coords.length < 2) {
                return Backend.Response.json(422, "{\"code\":\"InvalidInput\"}");
            }
            Point from = point(coords[0]);
            Point to = point(coords[coords.length - 1]);
            // Travel speed is a fixed figure in metres per second chosen from the profile name,
            // while Mapbox takes it from the road network.
            double speed = r.group(2).contains("cycling") ? 4.2 : r.group(2).contains("walking") ? 1.4 : 11;
            List<DirectionsRoute> routes = new ArrayList<>();
            routes.add(route(from, Point.fromLngLat(from.longitude(), to.latitude()), to, speed, 0));
            // Only the alternatives parameter is honoured, and other query parameters such as
            // geometries, steps or banner_instructions are ignored. Steps, banners and polyline6
            // geometry therefore come back on every request, while Mapbox sends steps and banners
            // only when asked and defaults to precision-5 polylines.
            if ("true".equals(r.query.get("alternatives")) && from.longitude() != to.longitude() && from.latitude() != to.latitude()) {
                routes.add(route(from, Point.fromLngLat(to.longitude(), from.latitude()), to, speed, 1));
            }
            return Backend.Response.ok(DirectionsResponse.builder().code("Ok").routes(routes).build().toJson());
        });
    }

    /** Adds a place to the search (as POST /geocoding/v1/places does). */
    public void addPlace(String name, double lat, double lng) {
        places.add(new Place(name, lat, lng));
    }

    /** Terrain of this stand-in: 250 m, with hills about a kilometre apart. */
    static double elevation(double lat, double lng) {
        return 250 + 60 * Math.sin(lat * 600) + 40 * Math.cos(lng * 450);
    }

    private static Point point(String lngLat) {
        String[] p = lngLat.split(",");
        return Point.fromLngLat(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }

    static double metres(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude() - a.latitude());
        double dLng = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude()))
                * Math.cos(Math.toRadians(b.latitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    private static double bearing(Point a, Point b) {
        double la = Math.toRadians(a.latitude()), lb = Math.toRadians(b.latitude());
        double dl = Math.toRadians(b.longitude() - a.longitude());
        double y = Math.sin(dl) * Math.cos(lb);
        double x = Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static String modifier(double before, double after) {
        double turn = ((after - before) % 360 + 540) % 360 - 180;
        double a = Math.abs(turn);
        String side = turn > 0 ? "right" : "left";
        if (a < 20) {
            return "straight";
        }
        if (a > 170) {
            return "uturn";
        }
        return a < 60 ? "slight " + side : a < 120 ? side : "sharp " + side;
    }

    private static List<Point> densify(Point a, Point b) {
        List<Point> out = new ArrayList<>();
        int n = Math.max(1, (int) Math.ceil(metres(a, b) / DENSIFY_METRES));
        for (int i = 0; i < n; i++) {
            double t = i / (double) n;
            out.add(Point.fromLngLat(a.longitude() + t * (b.longitude() - a.longitude()), a.latitude() + t * (b.latitude() - a.latitude())));
        }
        return out;
    }

    private static BannerInstructions banner(String text, String type, String modifier, double alongGeometry) {
        return BannerInstructions.builder().distanceAlongGeometry(alongGeometry)
                .primary(BannerText.builder().text(text).type(type).modifier(modifier).drivingSide("right").build()).build();
    }

    private static LegStep step(List<Point> line, double distance, double speed, StepManeuver maneuver, BannerInstructions banner, String name) {
        // Each step's mode is always cycling and its driving side always right, whatever the
        // profile or country, unlike Mapbox, which sets both per step.
        return LegStep.builder().distance(distance).duration(distance / speed).weight(distance / speed).mode("cycling")
                .name(name).drivingSide("right").geometry(PolylineUtils.encode(line, 6)).maneuver(maneuver)
                .bannerInstructions(banner == null ? Collections.<BannerInstructions>emptyList() : Collections.singletonList(banner)).build();
    }

    private static DirectionsRoute route(Point from, Point corner, Point to, double speed, int index) {
        List<Point> first = densify(from, corner);
        first.add(corner);
        List<Point> second = densify(corner, to);
        second.add(to);
        double d1 = metres(from, corner);
        double d2 = metres(corner, to);
        List<LegStep> steps = new ArrayList<>();
        List<Point> all = new ArrayList<>(first);
        all.addAll(second.subList(1, second.size()));
        if (d1 > 0 && d2 > 0) {
            double b1 = bearing(from, corner), b2 = bearing(corner, to);
            String mod = modifier(b1, b2);
            steps.add(step(first, d1, speed, StepManeuver.builder().rawLocation(new double[]{from.longitude(), from.latitude()})
                    .bearingAfter(b1).type("depart").instruction("Head off").build(), banner("Turn " + mod, "turn", mod, d1), "Route " + (index + 1)));
            steps.add(step(second, d2, speed, StepManeuver.builder().rawLocation(new double[]{corner.longitude(), corner.latitude()})
                    .bearingBefore(b1).bearingAfter(b2).type("turn").modifier(mod).instruction("Turn " + mod).build(),
                    banner("You have arrived", "arrive", "straight", d2), "Route " + (index + 1)));
        } else {
            Point mid = d1 > 0 ? corner : to;
            List<Point> line = d1 > 0 ? first : second;
            steps.add(step(line, d1 + d2, speed, StepManeuver.builder().rawLocation(new double[]{from.longitude(), from.latitude()})
                    .bearingAfter(bearing(from, mid)).type("depart").instruction("Head off").build(),
                    banner("You have arrived", "arrive", "straight", d1 + d2), "Route " + (index + 1)));
            all = line;
        }
        steps.add(step(Collections.nCopies(2, to), 0, speed, StepManeuver.builder().rawLocation(new double[]{to.longitude(), to.latitude()})
                .type("arrive").instruction("You have arrived").build(), null, ""));
        double distance = d1 + d2;
        RouteLeg leg = RouteLeg.builder().distance(distance).duration(distance / speed).summary("").steps(steps).build();
        return DirectionsRoute.builder().distance(distance).duration(distance / speed).weight(distance / speed).weightName("duration")
                .geometry(PolylineUtils.encode(all, 6)).legs(Collections.singletonList(leg)).build();
    }
}
