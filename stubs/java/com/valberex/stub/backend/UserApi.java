// Stand-in backend module: the user API's entry point and account core. GET <base> is the API context (HATEOAS
// root with its links), POST login opens a session for known credentials, a session's user and vehicle are
// resources behind links; requests need X-CM-Api-Key, and user resources an X-Session-Id of a live session; the
// images of users and vehicles need neither (the app loads them with no headers). A vehicle's image link changes
// whenever its picture does (upload or back to the default), as the app keeps loaded images by link for good.
// State is in memory. Other modules add their links (context, user, vehicle) and sign-in methods here, so this
// module comes first in Backend.modules().
package com.valberex.stub.backend;

import static com.valberex.stub.backend.Backend.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class UserApi implements Backend.Module {

    public static final String BASE = "/userapi/v1";

    /** An account and what it owns. */
    public static final class Account {
        public final long id;
        public String name;
        public String email;
        public String password;
        public long birthday;
        public String gender;
        public String facebookToken;
        public String stravaCode;
        public Vehicle vehicle;
        public byte[] image;
        public String imageType;

        Account(long id) {
            this.id = id;
        }
    }

    public static final class Vehicle {
        public final long id;
        public final String chipId;
        public String name;
        public byte[] image;
        public String imageType;
        /** Its picture's number, counting each change, so that its image link changes with it. */
        int picture;

        Vehicle(long id, String chipId) {
            this.id = id;
            this.chipId = chipId;
        }
    }

    /** A way to sign in (e.g. Facebook token, Strava code): the account the login body names, or null. */
    public interface Authenticator {
        Account authenticate(JsonObject loginBody);
    }

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> contextLinks = new LinkedHashMap<>();
    private final Map<String, String[]> userLinks = new LinkedHashMap<>();
    private final Map<String, String[]> vehicleLinks = new LinkedHashMap<>();
    private final List<Authenticator> authenticators = new ArrayList<>();
    private final List<String> notificationKeys = new ArrayList<>();
    private Backend backend;

    @Override
    public void install(Backend backend) {
        this.backend = backend;
        contextLink("login", BASE + "/login", "POST");
        userLink("self", BASE + "/users/{user}", "GET", "PUT", "DELETE");
        userLink("image", BASE + "/users/{user}/image", "GET");
        userLink("update-image", BASE + "/users/{user}/image", "POST");
        vehicleLink("self", BASE + "/vehicles/{vehicle}", "GET", "PUT");
        vehicleLink("image", BASE + "/vehicles/{vehicle}/image?picture={picture}", "GET");
        vehicleLink("update-image", BASE + "/vehicles/{vehicle}/image", "POST", "DELETE");
        authenticators.add(body -> {
            String username = text(body, "username");
            String password = text(body, "password");
            if (username == null || password == null) {
                return null;
            }
            Account account = accountByEmail(username);
            return account != null && password.equals(account.password) ? account : null;
        });

        backend.route("GET", BASE + "/?", r -> {
            if (!hasApiKey(r)) {
                return error(403, "API key missing");
            }
            JsonObject context = new JsonObject();
            context.addProperty("id", 1);
            context.addProperty("authenticated", account(r) != null);
            context.add("links", links(contextLinks, null, null));
            return Backend.Response.ok(context);
        });
        backend.route("POST", BASE + "/login", r -> {
            if (!hasApiKey(r)) {
                return error(403, "API key missing");
            }
            JsonElement json = r.json();
            JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            for (Authenticator authenticator : authenticators) {
                Account account = authenticator.authenticate(body);
                if (account != null) {
                    String key = text(body, "notificationKey");
                    if (key != null) {
                        notificationKeys.add(key);
                    }
                    return Backend.Response.ok(openSession(account));
                }
            }
            return error(400, "Wrong username or password");
        });
        backend.route("DELETE", BASE + "/sessions/([^/]+)", r -> {
            if (!hasApiKey(r)) {
                return error(403, "API key missing");
            }
            return sessions.remove(r.group(1)) != null ? Backend.Response.status(204) : error(404, "No such session");
        });
        backend.route("GET", BASE + "/users/(\\d+)", r -> {
            Account account = owner(r, Long.parseLong(r.group(1)));
            return account == null ? unauthorized(r) : Backend.Response.ok(user(account));
        });
        backend.route("PUT", BASE + "/users/(\\d+)", r -> {
            Account account = owner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            JsonObject body = r.json().getAsJsonObject();
            if (body.has("vehicle") && body.get("vehicle").isJsonObject()) {
                String chipId = text(body.getAsJsonObject("vehicle"), "chipId");
                if (chipId != null && (account.vehicle == null || !chipId.equals(account.vehicle.chipId))) {
                    if (vehicleByChipId(chipId) != null) {
                        return error(409, "Pairing failed, module is already in use");
                    }
                    account.vehicle = new Vehicle(ids.incrementAndGet(), chipId);
                }
            } else if (!body.has("vehicle") || body.get("vehicle").isJsonNull()) {
                // A PUT replaces the user: without a vehicle (the app's JSON leaves nulls out) it has none.
                account.vehicle = null;
            }
            if (text(body, "name") != null) {
                account.name = text(body, "name");
            }
            if (body.has("birthday") && !body.get("birthday").isJsonNull() && body.get("birthday").getAsLong() != 0) {
                account.birthday = body.get("birthday").getAsLong();
            }
            if (text(body, "gender") != null) {
                account.gender = text(body, "gender");
            }
            if (text(body, "facebookToken") != null) {
                account.facebookToken = text(body, "facebookToken");
            }
            return Backend.Response.ok(user(account));
        });
        backend.route("DELETE", BASE + "/users/(\\d+)", r -> {
            Account account = owner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            accounts.remove(account.id);
            sessions.values().removeIf(id -> id == account.id);
            return Backend.Response.status(204);
        });
        backend.route("POST", BASE + "/users/(\\d+)/strava", r -> {
            Account account = owner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            String code = text(r.json().getAsJsonObject(), "stravaCode");
            if (code == null || code.isEmpty()) {
                return error(400, "Strava code required");
            }
            account.stravaCode = code;
            return Backend.Response.ok(user(account));
        });
        backend.route("DELETE", BASE + "/users/(\\d+)/strava", r -> {
            Account account = owner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            if (!hasPassword(account)) {
                return error(409, "Strava is the account's only sign-in");
            }
            account.stravaCode = null;
            return Backend.Response.status(204);
        });
        backend.route("GET", BASE + "/users/(\\d+)/image", r -> {
            Account account = accounts.get(Long.parseLong(r.group(1)));
            return account == null || account.image == null ? error(404, "No image")
                    : Backend.Response.bytes(account.image, account.imageType);
        });
        backend.route("POST", BASE + "/users/(\\d+)/image", r -> {
            Account account = owner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            account.image = r.bodyBytes;
            account.imageType = r.header("Content-Type");
            return Backend.Response.ok(user(account));
        });
        backend.route("GET", BASE + "/vehicles/(\\d+)", r -> {
            Account account = vehicleOwner(r, Long.parseLong(r.group(1)));
            return account == null ? unauthorized(r) : Backend.Response.ok(vehicle(account.vehicle));
        });
        backend.route("PUT", BASE + "/vehicles/(\\d+)", r -> {
            Account account = vehicleOwner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            String name = text(r.json().getAsJsonObject(), "name");
            if (name != null) {
                account.vehicle.name = name;
            }
            return Backend.Response.ok(vehicle(account.vehicle));
        });
        backend.route("GET", BASE + "/vehicles/(\\d+)/image", r -> {
            // A vehicle without a picture of its own shows its default one, the picture its vehicle config links.
            Vehicle vehicle = vehicleById(Long.parseLong(r.group(1)));
            return vehicle == null ? error(404, "No image") : VehicleApi.picture(vehicle, vehicle.chipId);
        });
        backend.route("POST", BASE + "/vehicles/(\\d+)/image", r -> {
            Account account = vehicleOwner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            account.vehicle.image = r.bodyBytes;
            account.vehicle.imageType = r.header("Content-Type");
            account.vehicle.picture++;
            return Backend.Response.ok(vehicle(account.vehicle));
        });
        backend.route("DELETE", BASE + "/vehicles/(\\d+)/image", r -> {
            Account account = vehicleOwner(r, Long.parseLong(r.group(1)));
            if (account == null) {
                return unauthorized(r);
            }
            account.vehicle.image = null;
            account.vehicle.picture++;
            return Backend.Response.ok(vehicle(account.vehicle));
        });
    }

    // ------------------------------------------------------------------------------------------
    // For other modules, tests and the host
    // ------------------------------------------------------------------------------------------

    /** Adds a link to the API context; path is absolute on this server. */
    public void contextLink(String rel, String path, String... methods) {
        contextLinks.put(rel, concat(path, methods));
    }

    /** Adds a link to every user; "{user}" in the path stands for the user's id. */
    public void userLink(String rel, String path, String... methods) {
        userLinks.put(rel, concat(path, methods));
    }

    /** Adds a link to every vehicle; "{vehicle}" in the path stands for its id, "{chipId}" for its chip id, "{picture}" for its picture. */
    public void vehicleLink(String rel, String path, String... methods) {
        vehicleLinks.put(rel, concat(path, methods));
    }

    public void addAuthenticator(Authenticator authenticator) {
        authenticators.add(authenticator);
    }

    public synchronized Account createAccount(String name, String email, String password) {
        Account account = new Account(ids.incrementAndGet());
        account.name = name;
        account.email = email;
        account.password = password;
        accounts.put(account.id, account);
        return account;
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public Account accountById(long id) {
        return accounts.get(id);
    }

    public List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public Vehicle vehicleByChipId(String chipId) {
        return vehicleWhere(vehicle -> vehicle.chipId.equalsIgnoreCase(chipId));
    }

    /** Pairs a vehicle with the account (as a registration does). */
    public Vehicle pairVehicle(Account account, String chipId) {
        account.vehicle = new Vehicle(ids.incrementAndGet(), chipId);
        return account.vehicle;
    }

    /** The account whose live session the request names (X-Session-Id), or null. */
    public Account account(Backend.Request request) {
        String sessionId = request.header("X-Session-Id");
        Long id = sessionId == null ? null : sessions.get(sessionId);
        return id == null ? null : accounts.get(id);
    }

    /** Ends every session (as a server restart or expiry would); the next request gets 401. */
    public void expireSessions() {
        sessions.clear();
    }

    public List<String> notificationKeys() {
        return new ArrayList<>(notificationKeys);
    }

    public boolean hasApiKey(Backend.Request request) {
        String key = request.header("X-CM-Api-Key");
        return key != null && !key.isEmpty();
    }

    /** The user resource as the API sends it. */
    public JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        user.addProperty("email", account.email);
        user.addProperty("birthday", account.birthday);
        if (account.gender != null) {
            user.addProperty("gender", account.gender);
        }
        if (account.vehicle != null) {
            user.add("vehicle", vehicle(account.vehicle));
        }
        JsonObject links = links(userLinks, account, null);
        boolean strava = account.stravaCode != null;
        if (!strava) {
            links.add("connect_strava", link(BASE + "/users/" + account.id + "/strava", "connect_strava", "POST"));
        } else if (hasPassword(account)) {
            links.add("unlink_strava", link(BASE + "/users/" + account.id + "/strava", "unlink_strava", "DELETE"));
        }
        user.add("links", links);
        return user;
    }

    public JsonObject vehicle(Vehicle vehicle) {
        JsonObject json = new JsonObject();
        json.addProperty("id", vehicle.id);
        json.addProperty("chipId", vehicle.chipId);
        json.addProperty("name", vehicle.name);
        json.add("links", links(vehicleLinks, null, vehicle));
        return json;
    }

    public static Backend.Response error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return Backend.Response.json(status, body);
    }

    /** 403 without API key, 401 without a live session (the app then logs in again), 403 for a resource not the caller's. */
    public Backend.Response unauthorized(Backend.Request request) {
        if (!hasApiKey(request)) {
            return error(403, "API key missing");
        }
        return account(request) == null ? error(401, "Not authenticated") : error(403, "Not your resource");
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject openSession(Account account) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, account.id);
        JsonObject session = new JsonObject();
        session.addProperty("id", account.id);
        session.addProperty("sessionId", sessionId);
        session.add("user", user(account));
        JsonObject links = new JsonObject();
        links.add("self", link(BASE + "/sessions/" + sessionId, "self", "DELETE"));
        links.add("user", link(BASE + "/users/" + account.id, "user", "GET"));
        session.add("links", links);
        return session;
    }

    private Account owner(Backend.Request request, long userId) {
        Account account = hasApiKey(request) ? account(request) : null;
        return account != null && account.id == userId ? account : null;
    }

    private Account vehicleOwner(Backend.Request request, long vehicleId) {
        Account account = hasApiKey(request) ? account(request) : null;
        return account != null && account.vehicle != null && account.vehicle.id == vehicleId ? account : null;
    }

    private Vehicle vehicleById(long id) {
        return vehicleWhere(vehicle -> vehicle.id == id);
    }

    /** The first paired vehicle that passes the test, or null. */
    private Vehicle vehicleWhere(Predicate<Vehicle> test) {
        for (Account account : accounts.values()) {
            if (account.vehicle != null && test.test(account.vehicle)) {
                return account.vehicle;
            }
        }
        return null;
    }

    private JsonObject links(Map<String, String[]> templates, Account account, Vehicle vehicle) {
        JsonObject links = new JsonObject();
        for (Map.Entry<String, String[]> e : templates.entrySet()) {
            String path = e.getValue()[0];
            if (account != null) {
                path = path.replace("{user}", String.valueOf(account.id));
            }
            if (vehicle != null) {
                path = path.replace("{vehicle}", String.valueOf(vehicle.id)).replace("{chipId}", vehicle.chipId)
                        .replace("{picture}", String.valueOf(vehicle.picture));
            }
            String[] methods = new String[e.getValue().length - 1];
            System.arraycopy(e.getValue(), 1, methods, 0, methods.length);
            links.add(e.getKey(), link(path, e.getKey(), methods));
        }
        return links;
    }

    private JsonObject link(String path, String rel, String... methods) {
        return Backend.link(backend.baseUrl + path, rel, methods);
    }

    private static String[] concat(String path, String[] methods) {
        String[] all = new String[methods.length + 1];
        all[0] = path;
        System.arraycopy(methods, 0, all, 1, methods.length);
        return all;
    }

    private static boolean hasPassword(Account account) {
        return account.password != null && !account.password.isEmpty();
    }
}
