// Stand-in backend module: the social side of the API (recorded-trip upload, trip detail with favourite / delete /
// shareable image, the user's event feed in pages, manufacturer messages with their read mark, friends, the
// vehicle's last known location) and the legacy vehicle insurance (packages, purchase with a card token, the
// payment parameters for the billing SDK). Everything is computed from the requests and this module's state.
// Paths (below UserApi.BASE): /users/{uid}/trips|events|friends, /trips/{id}[/favourite|/unfavourite|/shareable_image],
// /messages/{id}[/read], /vehicles/{vid}/location, /vehicles/{vid}/insurance[/packages/{pid}/buy], /payment_params;
// it adds the user's links (trip, events, friends), the vehicle's (location, insurance) and the API context's
// (payment_params) to UserApi. Friends are the other accounts with a connected Facebook account.
package com.valberex.stub.backend;

import static com.valberex.stub.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SocialApi implements Backend.Module {

    static final int PAGE_SIZE = 10;
    private static final long MONTH_MS = 30L * 24 * 3600 * 1000;
    private static final int[][] PACKAGES = {{1, 1500}, {6, 7900}, {12, 13900}}; // months, euro cents

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, JsonObject> trips = new LinkedHashMap<>();
    private final Map<Long, Long> tripOwner = new LinkedHashMap<>();
    private final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> events = new LinkedHashMap<>();
    private final Map<Long, JsonObject> vehicleLocations = new LinkedHashMap<>();
    private final Map<Long, long[]> insurance = new LinkedHashMap<>(); // vehicle -> {start, expiry}
    private String base;
    private UserApi userApi;

    @Override
    public void install(Backend backend) {
        base = backend.baseUrl + UserApi.BASE;
        userApi = backend.module(UserApi.class);
        userApi.userLink("trip", UserApi.BASE + "/users/{user}/trips", "POST");
        userApi.userLink("events", UserApi.BASE + "/users/{user}/events", "GET");
        userApi.userLink("friends", UserApi.BASE + "/users/{user}/friends", "GET");
        userApi.vehicleLink("location", UserApi.BASE + "/vehicles/{vehicle}/location", "GET");
        userApi.vehicleLink("insurance", UserApi.BASE + "/vehicles/{vehicle}/insurance", "GET");
        userApi.contextLink("payment_params", UserApi.BASE + "/payment_params", "POST");
        String b = UserApi.BASE;
        backend.route("POST", b + "/users/(\\d+)/trips", r -> asUser(r, id(r, 1), () -> uploadTrip(id(r, 1), r.json().getAsJsonObject())));
        backend.route("GET", b + "/users/(\\d+)/events", r -> asUser(r, id(r, 1), () -> eventsPage(id(r, 1), r.query.containsKey("page") ? Integer.parseInt(r.query.get("page")) : 0)));
        backend.route("GET", b + "/users/(\\d+)/friends", r -> asUser(r, id(r, 1), () -> friendsOf(id(r, 1))));
        backend.route("GET", b + "/trips/(\\d+)", r -> withTrip(r, id(r, 1), this::tripJson));
        backend.route("DELETE", b + "/trips/(\\d+)", r -> withTrip(r, id(r, 1), this::deleteTrip));
        backend.route("POST", b + "/trips/(\\d+)/favourite", r -> withTrip(r, id(r, 1), t -> favourite(t, true)));
        backend.route("POST", b + "/trips/(\\d+)/unfavourite", r -> withTrip(r, id(r, 1), t -> favourite(t, false)));
        backend.route("GET", b + "/trips/(\\d+)/shareable_image", r -> withTrip(r, id(r, 1), t -> shareable(t, r)));
        backend.route("GET", b + "/messages/(\\d+)", r -> message(r, id(r, 1)));
        backend.route("POST", b + "/messages/(\\d+)/read", r -> markRead(r, id(r, 1)));
        backend.route("GET", b + "/vehicles/(\\d+)/location", r -> asOwner(r, id(r, 1), () -> Backend.Response.ok(vehicleLocation(id(r, 1)))));
        backend.route("GET", b + "/vehicles/(\\d+)/insurance", r -> asOwner(r, id(r, 1), () -> Backend.Response.ok(insuranceJson(id(r, 1)))));
        backend.route("POST", b + "/vehicles/(\\d+)/insurance/packages/(\\d+)/buy", r -> asOwner(r, id(r, 1), () -> buy(id(r, 1), (int) id(r, 2), r.json())));
        backend.route("POST", b + "/payment_params", r -> userApi.account(r) == null ? UserApi.error(401, "not signed in") : paymentParams());
    }

    private interface Answer {
        Backend.Response get() throws Exception;
    }

    /** Answers only the signed-in user itself. */
    private Backend.Response asUser(Backend.Request r, long userId, Answer answer) throws Exception {
        UserApi.Account account = userApi.account(r);
        if (account == null) {
            return UserApi.error(401, "not signed in");
        }
        return account.id == userId ? answer.get() : UserApi.error(403, "not your resource");
    }

    /** Answers only the owner of the vehicle. */
    private Backend.Response asOwner(Backend.Request r, long vehicleId, Answer answer) throws Exception {
        UserApi.Account account = userApi.account(r);
        if (account == null) {
            return UserApi.error(401, "not signed in");
        }
        return account.vehicle != null && account.vehicle.id == vehicleId ? answer.get() : UserApi.error(403, "not your vehicle");
    }

    // ---- state a host or test sets (what other systems would feed in) ----

    /** A manufacturer's message, delivered into the user's feed; returns its id. */
    public synchronized long postMessage(long userId, String title, String text, String hyperlinkText, String hyperlinkUrl) {
        long id = ids.incrementAndGet();
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("title", title);
        m.addProperty("text", text);
        m.addProperty("timestamp", System.currentTimeMillis());
        m.addProperty("read", false);
        if (hyperlinkUrl != null) {
            JsonObject h = new JsonObject();
            h.addProperty("text", hyperlinkText);
            h.addProperty("url", hyperlinkUrl);
            m.add("hyperlink", h);
        }
        m.addProperty("owner", userId);
        messages.put(id, m);
        addEvent(userId, id, "oem_message", title, text, m.get("timestamp").getAsLong(), "/messages/" + id);
        return id;
    }

    /** Where the vehicle last reported itself. */
    public synchronized void reportVehicleLocation(long vehicleId, double lat, double lng, long timestamp) {
        JsonObject l = new JsonObject();
        l.addProperty("lat", lat);
        l.addProperty("lng", lng);
        l.addProperty("timestamp", timestamp);
        vehicleLocations.put(vehicleId, l);
    }

    public synchronized List<JsonObject> trips() {
        return new ArrayList<>(trips.values());
    }

    // ---- trips ----

    private synchronized Backend.Response uploadTrip(long userId, JsonObject recorded) {
        String polyline = text(recorded, "polyline");
        List<Point> points = polyline == null ? new ArrayList<>() : PolylineUtils.decode(polyline, 5);
        if (points.isEmpty()) {
            return Backend.Response.json(400, "{\"message\":\"a trip needs at least one point\"}");
        }
        long id = ids.incrementAndGet();
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("startTime", num(recorded, "startTime"));
        t.addProperty("polyline", text(recorded, "polyline"));
        JsonArray heights = new JsonArray();
        double ascent = 0, descent = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE, last = Double.NaN;
        for (Point p : points) {
            double h = Math.round(NavigationApi.elevation(p.latitude(), p.longitude()) * 10) / 10.0;
            heights.add(h);
            if (!Double.isNaN(last)) {
                ascent += Math.max(0, h - last);
                descent += Math.max(0, last - h);
            }
            last = h;
            max = Math.max(max, h);
            min = Math.min(min, h);
        }
        t.add("heights", heights);
        for (String k : new String[]{"speeds", "socs", "torques", "cadences"}) {
            t.add(k, recorded.has(k) && recorded.get(k).isJsonArray() ? recorded.get(k) : new JsonArray());
        }
        double durationMs = num(recorded, "duration");
        double distance = num(recorded, "distance");
        t.addProperty("duration", (long) durationMs);
        t.addProperty("distance", distance);
        t.addProperty("avgSpeed", num(recorded, "avgSpeed"));
        t.addProperty("maxSpeed", num(recorded, "maxSpeed"));
        t.addProperty("totalAscent", ascent);
        t.addProperty("totalDescent", descent);
        t.addProperty("maxAltitude", max);
        t.addProperty("minAltitude", min);
        t.addProperty("avgTorque", mean(recorded, "torques"));
        t.addProperty("avgCadence", mean(recorded, "cadences"));
        JsonArray socs = recorded.has("socs") ? recorded.getAsJsonArray("socs") : new JsonArray();
        t.addProperty("batConsumption", socs.size() > 1 ? Math.max(0, socs.get(0).getAsDouble() - socs.get(socs.size() - 1).getAsDouble()) : 0);
        double energyWh = num(recorded, "energyConsumption");
        t.addProperty("tripEconomy", distance > 0 ? energyWh / (distance / 1000) : 0);
        // the rider's mechanical work at about 25 % efficiency, in kcal
        t.addProperty("calBurned", mean(recorded, "riderPowers") * durationMs / 1000 / 0.25 / 4184);
        // against the same distance by car at 0.12 kg CO2 per km
        t.addProperty("co2Saved", distance / 1000 * 0.12);
        t.addProperty("favourite", false);
        trips.put(id, t);
        tripOwner.put(id, userId);
        String when = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new Date((long) num(recorded, "startTime")));
        addEvent(userId, id, "trip", "Trip of " + when, String.format(Locale.ROOT, "%.1f km", distance / 1000), (long) num(recorded, "startTime"), "/trips/" + id);
        return Backend.Response.json(201, tripJson(t));
    }

    /** Trips are seen by their owner only. */
    private Backend.Response withTrip(Backend.Request r, long id, java.util.function.Function<JsonObject, Object> answer) {
        UserApi.Account account = userApi.account(r);
        if (account == null) {
            return UserApi.error(401, "not signed in");
        }
        synchronized (this) {
            JsonObject t = trips.get(id);
            if (t == null || tripOwner.get(id) != account.id) {
                return Backend.Response.json(404, "{\"message\":\"no such trip\"}");
            }
            Object body = answer.apply(t);
            return body instanceof Backend.Response ? (Backend.Response) body : Backend.Response.ok(body);
        }
    }

    private JsonObject tripJson(JsonObject t) {
        JsonObject out = t.deepCopy();
        long id = t.get("id").getAsLong();
        out.remove("favourite");
        JsonObject links = new JsonObject();
        links.add("self", link("/trips/" + id, "self", "GET", "DELETE"));
        if (t.get("favourite").getAsBoolean()) {
            links.add("unfavourite", link("/trips/" + id + "/unfavourite", "unfavourite", "POST"));
        } else {
            links.add("favourite", link("/trips/" + id + "/favourite", "favourite", "POST"));
        }
        links.add("shareable_image", link("/trips/" + id + "/shareable_image", "shareable_image", "GET"));
        out.add("links", links);
        return out;
    }

    private JsonObject favourite(JsonObject t, boolean favourite) {
        t.addProperty("favourite", favourite);
        return tripJson(t);
    }

    private Object shareable(JsonObject t, Backend.Request r) {
        String offset = r.header("X-Timezone-Offset");
        if (offset == null || !offset.matches("[+-]\\d{4}")) {
            return Backend.Response.json(400, "{\"message\":\"X-Timezone-Offset must look like +hhmm\"}");
        }
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3)));
        boolean imperial = "imperial".equals(r.query.get("dataUnitSystem"));
        double km = t.get("distance").getAsDouble() / 1000;
        JsonObject image = new JsonObject();
        image.addProperty("value", String.format(Locale.ROOT, "%s/trips/%d/image.png?started=%s&distance=%.1f%s&avgSpeed=%.1f&maxSpeed=%.1f&duration=%d",
                base, t.get("id").getAsLong(), f.format(new Date(t.get("startTime").getAsLong())).replace(' ', 'T'),
                imperial ? km / 1.609344 : km, imperial ? "mi" : "km", t.get("avgSpeed").getAsDouble(), t.get("maxSpeed").getAsDouble(),
                t.get("duration").getAsLong() / 1000));
        return image;
    }

    private Backend.Response deleteTrip(JsonObject t) {
        long id = t.get("id").getAsLong();
        trips.remove(id);
        Long owner = tripOwner.remove(id);
        if (owner != null && events.containsKey(owner)) {
            events.get(owner).removeIf(e -> e.get("id").getAsLong() == id);
        }
        return Backend.Response.status(204);
    }

    // ---- events, messages, friends ----

    private void addEvent(long userId, long id, String kind, String title, String text, long timestamp, String details) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("kind", kind);
        e.addProperty("title", title);
        e.addProperty("text", text);
        e.addProperty("timestamp", timestamp);
        JsonObject links = new JsonObject();
        links.add("details", link(details, "details", "GET"));
        e.add("links", links);
        List<JsonObject> feed = events.computeIfAbsent(userId, k -> new ArrayList<>());
        int at = 0;
        while (at < feed.size() && feed.get(at).get("timestamp").getAsLong() > timestamp) {
            at++;
        }
        feed.add(at, e);
    }

    private synchronized Backend.Response eventsPage(long userId, int page) {
        List<JsonObject> feed = events.getOrDefault(userId, new ArrayList<>());
        JsonArray data = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(feed.size(), (page + 1) * PAGE_SIZE); i++) {
            data.add(feed.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        JsonObject links = new JsonObject();
        links.add("self", link("/users/" + userId + "/events?page=" + page, "self", "GET"));
        if ((page + 1) * PAGE_SIZE < feed.size()) {
            links.add("next", link("/users/" + userId + "/events?page=" + (page + 1), "next", "GET"));
        }
        out.add("links", links);
        return Backend.Response.ok(out);
    }

    private synchronized Backend.Response message(Backend.Request r, long id) {
        JsonObject m = ownMessage(r, id);
        if (m == null) {
            return Backend.Response.json(404, "{\"message\":\"no such message\"}");
        }
        JsonObject out = m.deepCopy();
        out.remove("owner");
        JsonObject links = new JsonObject();
        links.add("self", link("/messages/" + id, "self", "GET"));
        if (!m.get("read").getAsBoolean()) {
            links.add("read", link("/messages/" + id + "/read", "read", "POST"));
        }
        out.add("links", links);
        return Backend.Response.ok(out);
    }

    private JsonObject ownMessage(Backend.Request r, long id) {
        UserApi.Account account = userApi.account(r);
        JsonObject m = messages.get(id);
        return account != null && m != null && m.get("owner").getAsLong() == account.id ? m : null;
    }

    private synchronized Backend.Response markRead(Backend.Request r, long id) {
        JsonObject m = ownMessage(r, id);
        if (m == null) {
            return Backend.Response.json(404, "{\"message\":\"no such message\"}");
        }
        m.addProperty("read", true);
        return Backend.Response.status(204);
    }

    public synchronized boolean isRead(long messageId) {
        return messages.get(messageId).get("read").getAsBoolean();
    }

    /** With a connected Facebook account: the other accounts that connected theirs. */
    private Backend.Response friendsOf(long userId) {
        UserApi.Account me = userApi.accountById(userId);
        JsonArray data = new JsonArray();
        for (UserApi.Account other : me != null && me.facebookToken != null ? userApi.accounts() : new ArrayList<UserApi.Account>()) {
            if (other != me && other.facebookToken != null) {
                JsonObject friend = new JsonObject();
                friend.addProperty("id", other.id);
                friend.addProperty("name", other.name);
                data.add(friend);
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("links", new JsonObject());
        return Backend.Response.ok(out);
    }

    private synchronized JsonElement vehicleLocation(long vehicleId) {
        return vehicleLocations.get(vehicleId);
    }

    // ---- insurance ----

    private synchronized JsonObject insuranceJson(long vehicleId) {
        long[] period = insurance.getOrDefault(vehicleId, new long[]{0, 0});
        JsonObject out = new JsonObject();
        out.addProperty("id", vehicleId);
        out.addProperty("startDate", period[0]);
        out.addProperty("expiryDate", period[1]);
        // bought with a card only
        out.addProperty("cardDetailsRequired", true);
        JsonArray packages = new JsonArray();
        for (int i = 0; i < PACKAGES.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", i + 1);
            p.addProperty("durationInMonths", PACKAGES[i][0]);
            p.addProperty("costInEuroCents", PACKAGES[i][1]);
            JsonObject links = new JsonObject();
            links.add("buy", link("/vehicles/" + vehicleId + "/insurance/packages/" + (i + 1) + "/buy", "buy", "POST"));
            p.add("links", links);
            packages.add(p);
        }
        out.add("availablePackages", packages);
        return out;
    }

    private synchronized Backend.Response buy(long vehicleId, int packageId, JsonElement body) {
        if (packageId < 1 || packageId > PACKAGES.length) {
            return Backend.Response.json(404, "{\"message\":\"no such package\"}");
        }
        String token = body != null && body.isJsonObject() && body.getAsJsonObject().has("ccToken")
                ? body.getAsJsonObject().get("ccToken").getAsString() : null;
        if (token == null || token.isEmpty()) {
            return Backend.Response.json(402, "{\"message\":\"a card payment is required\"}");
        }
        long now = System.currentTimeMillis();
        long[] period = insurance.getOrDefault(vehicleId, new long[]{0, 0});
        long start = period[1] > now ? period[0] : now;
        long from = Math.max(period[1], now);
        insurance.put(vehicleId, new long[]{start, from + PACKAGES[packageId - 1][0] * MONTH_MS});
        return Backend.Response.ok(insuranceJson(vehicleId));
    }

    private Backend.Response paymentParams() throws Exception {
        JsonObject p = new JsonObject();
        p.addProperty("apiUsername", "valberex-app");
        p.addProperty("accountId", "EUR3D1");
        p.addProperty("orderReference", "order-" + ids.incrementAndGet());
        p.addProperty("nonce", Long.toHexString(Double.doubleToLongBits(Math.random())));
        p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("stand-in merchant secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signed = p.get("apiUsername").getAsString() + p.get("accountId").getAsString() + p.get("orderReference").getAsString()
                + p.get("nonce").getAsString() + p.get("timestamp").getAsString();
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        p.addProperty("hmac", hex.toString());
        return Backend.Response.ok(p);
    }

    // ---- helpers ----

    private JsonObject link(String path, String rel, String... methods) {
        return Backend.link(base + path, rel, methods);
    }

    private static long id(Backend.Request r, int group) {
        return Long.parseLong(r.group(group));
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static double mean(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray() || o.getAsJsonArray(key).size() == 0) {
            return 0;
        }
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray(key)) {
            sum += e.isJsonNull() ? 0 : e.getAsDouble();
        }
        return sum / o.getAsJsonArray(key).size();
    }
}
