// Stand-in backend module: the accounts of the user API. Registration (e-mail, Facebook or Strava), the identity
// behind a login body (e-mail + password, a Facebook token or a Strava code from the sign-in stand-ins), password
// recovery (e-mail -> PIN sent to the outbox -> new password) and the terms and conditions a user has to agree to.
package com.valberex.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi implements Backend.Module {
    private static final String ROOT = "/userapi/v1";

    /** A registered user. */
    public static final class Account {
        public long id;
        public String name;
        public String email;
        public String password;
        public long birthday;
        public String gender;
        public String facebookId;
        public String stravaId;
        public String chipId;
        /** Answers to the terms: version -> agreed. */
        public final Map<String, Boolean> terms = new HashMap<>();
    }

    private static final class Recovery {
        long id;
        Account account;
        String pin;
        boolean pinVerified;
        boolean passwordUpdated;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<Long, Recovery> recoveries = new HashMap<>();
    /** Mails the backend sent, last one per address. */
    private final Map<String, String> outbox = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private Backend backend;
    /** The version of the terms that is in force, and where it is published. */
    public String termsVersion = "1";

    @Override
    public void install(Backend backend) {
        this.backend = backend;
        backend.route("POST", ROOT + "/registration", this::register);
        backend.route("POST", ROOT + "/passwordrecovery", this::startRecovery);
        backend.route("GET", ROOT + "/passwordrecovery/(\\d+)", r -> withRecovery(r, rec -> Backend.Response.ok(recoveryJson(rec))));
        backend.route("POST", ROOT + "/passwordrecovery/(\\d+)/verify_pin", r -> withRecovery(r, rec -> verifyPin(rec, r)));
        backend.route("POST", ROOT + "/passwordrecovery/(\\d+)/update_password", r -> withRecovery(r, rec -> updatePassword(rec, r)));
        backend.route("GET", ROOT + "/user/(\\d+)/terms-and-conditions/latest-not-agreed", this::latestNotAgreed);
        backend.route("POST", ROOT + "/user/(\\d+)/terms-and-conditions/([^/]+)/agree", this::agree);
        backend.route("GET", "/terms/([^/]+)", r -> new Backend.Response(200,
                ("<html><body><h1>Terms and conditions, version " + r.group(1) + "</h1></body></html>").getBytes(), "text/html"));
    }

    // ------------------------------------------------------------------ accounts

    /** The account the login body names (username + password, facebookToken or stravaCode), or null. */
    public synchronized Account authenticate(JsonObject login) {
        String facebookId = identity(text(login, "facebookToken"), "fb");
        String stravaId = identity(text(login, "stravaCode"), "strava");
        String username = text(login, "username");
        String password = text(login, "password");
        for (Account a : accounts) {
            if (facebookId != null ? facebookId.equals(a.facebookId)
                    : stravaId != null ? stravaId.equals(a.stravaId)
                    : username != null && username.equalsIgnoreCase(a.email) && password != null && password.equals(a.password)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(long id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** The last mail the backend sent to that address, or null. */
    public synchronized String lastMailTo(String email) {
        return outbox.get(email.toLowerCase());
    }

    /** The user part of a sign-in stand-in's token or code ("<kind>.<user>.<nonce>"), or null. */
    private static String identity(String token, String kind) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        return parts.length == 3 && parts[0].equals(kind) && !parts[1].isEmpty() ? parts[1] : "";
    }

    private synchronized Backend.Response register(Backend.Request r) {
        if (isBlank(r.query.get("apiKey"))) {
            return Backend.Response.json(403, message("api key missing"));
        }
        JsonObject user = r.json().getAsJsonObject();
        Account a = new Account();
        a.name = text(user, "name");
        a.email = text(user, "email");
        a.password = text(user, "password");
        a.gender = text(user, "gender");
        a.birthday = user.has("birthday") && !user.get("birthday").isJsonNull() ? user.get("birthday").getAsLong() : 0;
        a.facebookId = identity(text(user, "facebookToken"), "fb");
        a.stravaId = identity(text(user, "stravaCode"), "strava");
        JsonElement vehicle = user.get("vehicle");
        a.chipId = vehicle != null && vehicle.isJsonObject() ? text(vehicle.getAsJsonObject(), "chipId") : null;
        if ("".equals(a.facebookId) || "".equals(a.stravaId)) {
            return Backend.Response.json(400, message("sign-in token not valid"));
        }
        if (a.facebookId == null && a.stravaId == null && (isBlank(a.email) || isBlank(a.password))) {
            return Backend.Response.json(400, message("e-mail and password required"));
        }
        for (Account other : accounts) {
            if ((a.email != null && a.email.equalsIgnoreCase(other.email))
                    || (a.facebookId != null && a.facebookId.equals(other.facebookId))
                    || (a.stravaId != null && a.stravaId.equals(other.stravaId))) {
                return Backend.Response.json(409, message("user already registered"));
            }
        }
        a.id = nextId++;
        accounts.add(a);
        return Backend.Response.status(201);
    }

    // ------------------------------------------------------------------ password recovery

    private synchronized Backend.Response startRecovery(Backend.Request r) {
        String email = text(r.json().getAsJsonObject(), "email");
        Account account = null;
        for (Account a : accounts) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                account = a;
            }
        }
        if (account == null) {
            // No account: nothing is sent, and the answer does not tell whether the address is known.
            return Backend.Response.status(204);
        }
        Recovery rec = new Recovery();
        rec.id = nextId++;
        rec.account = account;
        rec.pin = String.format("%06d", random.nextInt(1_000_000));
        recoveries.put(rec.id, rec);
        outbox.put(account.email.toLowerCase(), "Your PIN to set a new password: " + rec.pin);
        return Backend.Response.ok(recoveryJson(rec));
    }

    private interface RecoveryHandler {
        Backend.Response handle(Recovery recovery) throws Exception;
    }

    private synchronized Backend.Response withRecovery(Backend.Request r, RecoveryHandler handler) throws Exception {
        Recovery rec = recoveries.get(Long.parseLong(r.group(1)));
        return rec == null ? Backend.Response.json(404, message("no such password recovery")) : handler.handle(rec);
    }

    private Backend.Response verifyPin(Recovery rec, Backend.Request r) {
        if (rec.pinVerified || !rec.pin.equals(text(r.json().getAsJsonObject(), "value"))) {
            return Backend.Response.json(400, message("wrong PIN"));
        }
        rec.pinVerified = true;
        return Backend.Response.ok(recoveryJson(rec));
    }

    private Backend.Response updatePassword(Recovery rec, Backend.Request r) {
        String password = text(r.json().getAsJsonObject(), "value");
        if (!rec.pinVerified || rec.passwordUpdated) {
            return Backend.Response.json(409, message("PIN not verified"));
        }
        if (isBlank(password)) {
            return Backend.Response.json(400, message("password required"));
        }
        rec.account.password = password;
        rec.passwordUpdated = true;
        return Backend.Response.status(200);
    }

    private JsonObject recoveryJson(Recovery rec) {
        String self = backend.baseUrl + ROOT + "/passwordrecovery/" + rec.id;
        JsonObject links = new JsonObject();
        links.add("self", link(self, "self", "GET"));
        if (!rec.pinVerified) {
            links.add("verify_pin", link(self + "/verify_pin", "verify_pin", "POST"));
        } else if (!rec.passwordUpdated) {
            links.add("update_password", link(self + "/update_password", "update_password", "POST"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", rec.id);
        json.addProperty("email", rec.account.email);
        json.add("links", links);
        return json;
    }

    // ------------------------------------------------------------------ terms and conditions

    private synchronized Backend.Response latestNotAgreed(Backend.Request r) {
        Account a = account(Long.parseLong(r.group(1)));
        if (a == null || isBlank(r.query.get("apiKey"))) {
            return Backend.Response.json(a == null ? 404 : 403, message(a == null ? "no such user" : "api key missing"));
        }
        JsonObject json = new JsonObject();
        boolean agreed = Boolean.TRUE.equals(a.terms.get(termsVersion));
        json.addProperty("url", agreed ? null : backend.baseUrl + "/terms/" + termsVersion);
        json.addProperty("version", agreed ? null : termsVersion);
        return Backend.Response.ok(json);
    }

    private synchronized Backend.Response agree(Backend.Request r) {
        Account a = account(Long.parseLong(r.group(1)));
        String version = r.group(2);
        JsonElement value = r.json() == null ? null : r.json().getAsJsonObject().get("value");
        if (a == null || !version.equals(termsVersion)) {
            return Backend.Response.json(404, message("no such user or terms version"));
        }
        if (value == null || value.isJsonNull()) {
            return Backend.Response.json(400, message("value required"));
        }
        a.terms.put(version, value.getAsBoolean());
        JsonObject json = new JsonObject();
        json.addProperty("id", nextId++);
        json.addProperty("termsAndConditions", version);
        json.addProperty("userId", a.id);
        json.addProperty("termsAgreed", value.getAsBoolean());
        json.addProperty("timeStamp", System.currentTimeMillis());
        return Backend.Response.ok(json);
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject link(String href, String rel, String... methods) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        link.addProperty("rel", rel);
        link.add("methods", Backend.GSON.toJsonTree(methods));
        return link;
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
