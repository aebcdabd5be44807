// Stand-in backend module: the account side of the user API, on UserApi's accounts. Registration (e-mail,
// Facebook or Strava, with the paired chip), the Facebook and Strava sign-in methods of the login (tokens and codes
// of the sign-in stand-ins: "<fb|strava>.<user>.<nonce>"), password recovery (e-mail -> PIN sent to the outbox ->
// new password) and the terms and conditions a user has to agree to.
package com.valberex.stub.backend;

import static com.valberex.stub.backend.Backend.link;
import static com.valberex.stub.backend.Backend.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi implements Backend.Module {
    private static final String BASE = UserApi.BASE;

    private static final class Recovery {
        long id;
        UserApi.Account account;
        String pin;
        boolean pinVerified;
    }

    /** The accounts registered with Facebook or Strava. */
    private final List<UserApi.Account> socialAccounts = new ArrayList<>();
    private final Map<Long, Recovery> recoveries = new HashMap<>();
    /** Answers to the terms: user id -> (version -> agreed). */
    private final Map<Long, Map<String, Boolean>> terms = new HashMap<>();
    /** Mails the backend sent, last one per address. */
    private final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private Backend backend;
    private UserApi users;
    /** The version of the terms in force. */
    public String termsVersion = "1";

    @Override
    public void install(Backend backend) {
        this.backend = backend;
        users = backend.module(UserApi.class);
        users.contextLink("passwordrecovery", BASE + "/passwordrecovery", "POST");
        users.addAuthenticator(body -> find(identity(text(body, "facebookToken"), "fb"), identity(text(body, "stravaCode"), "strava")));
        backend.route("POST", BASE + "/registration", this::register);
        backend.route("POST", BASE + "/passwordrecovery", this::startRecovery);
        backend.route("GET", BASE + "/passwordrecovery/(\\d+)", r -> withRecovery(r, rec -> Backend.Response.ok(recoveryJson(rec))));
        backend.route("POST", BASE + "/passwordrecovery/(\\d+)/verify_pin", r -> withRecovery(r, rec -> verifyPin(rec, r)));
        backend.route("POST", BASE + "/passwordrecovery/(\\d+)/update_password", r -> withRecovery(r, rec -> updatePassword(rec, r)));
        backend.route("GET", BASE + "/user/(\\d+)/terms-and-conditions/latest-not-agreed", this::latestNotAgreed);
        backend.route("POST", BASE + "/user/(\\d+)/terms-and-conditions/([^/]+)/agree", this::agree);
        backend.route("GET", "/terms/([^/]+)", r -> new Backend.Response(200,
                ("<html><body><h1>Terms and conditions, version " + r.group(1) + "</h1></body></html>").getBytes(), "text/html"));
    }

    /** The last mail the backend sent to that address, or null. */
    public synchronized String lastMailTo(String email) {
        return outbox.get(email.toLowerCase());
    }

    /** The terms answer the user gave for the version in force, or null. */
    public synchronized Boolean termsAnswer(long userId) {
        return terms.getOrDefault(userId, new HashMap<>()).get(termsVersion);
    }

    // ------------------------------------------------------------------ registration and social sign-in

    /** The user part of a sign-in stand-in's token or code; "" when it is not one, null when absent. */
    private static String identity(String token, String kind) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        return parts.length == 3 && parts[0].equals(kind) ? parts[1] : "";
    }

    private synchronized UserApi.Account find(String facebookId, String stravaId) {
        for (UserApi.Account a : socialAccounts) {
            if ((facebookId != null && !facebookId.isEmpty() && facebookId.equals(identity(a.facebookToken, "fb")))
                    || (stravaId != null && !stravaId.isEmpty() && stravaId.equals(identity(a.stravaCode, "strava")))) {
                return a;
            }
        }
        return null;
    }

    private synchronized Backend.Response register(Backend.Request r) {
        if (isBlank(r.query.get("apiKey"))) {
            return UserApi.error(403, "API key missing");
        }
        JsonObject user = r.json().getAsJsonObject();
        String email = text(user, "email");
        String password = text(user, "password");
        String facebookToken = text(user, "facebookToken");
        String stravaCode = text(user, "stravaCode");
        String facebookId = identity(facebookToken, "fb");
        String stravaId = identity(stravaCode, "strava");
        JsonElement vehicle = user.get("vehicle");
        String chipId = vehicle != null && vehicle.isJsonObject() ? text(vehicle.getAsJsonObject(), "chipId") : null;
        if ("".equals(facebookId) || "".equals(stravaId)) {
            return UserApi.error(400, "Sign-in token not valid");
        }
        if (facebookId == null && stravaId == null && (isBlank(email) || isBlank(password))) {
            return UserApi.error(400, "E-mail and password required");
        }
        if ((email != null && users.accountByEmail(email) != null) || find(facebookId, stravaId) != null) {
            return UserApi.error(409, "User already registered");
        }
        if (chipId != null && users.vehicleByChipId(chipId) != null) {
            return UserApi.error(409, "Pairing failed, module is already in use");
        }
        UserApi.Account account = users.createAccount(text(user, "name"), email, password);
        account.gender = text(user, "gender");
        account.birthday = user.has("birthday") && !user.get("birthday").isJsonNull() ? user.get("birthday").getAsLong() : 0;
        account.facebookToken = facebookToken;
        account.stravaCode = stravaCode;
        if (chipId != null) {
            users.pairVehicle(account, chipId);
        }
        if (facebookId != null || stravaId != null) {
            socialAccounts.add(account);
        }
        return Backend.Response.status(201);
    }

    // ------------------------------------------------------------------ password recovery

    private synchronized Backend.Response startRecovery(Backend.Request r) {
        if (!users.hasApiKey(r)) {
            return UserApi.error(403, "API key missing");
        }
        UserApi.Account account = users.accountByEmail(String.valueOf(text(r.json().getAsJsonObject(), "email")));
        if (account == null) {
            // Nothing is sent, and the answer does not tell whether the address is known.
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
        Backend.Response handle(Recovery recovery);
    }

    private synchronized Backend.Response withRecovery(Backend.Request r, RecoveryHandler handler) {
        Recovery rec = recoveries.get(Long.parseLong(r.group(1)));
        return rec == null ? UserApi.error(404, "No such password recovery") : handler.handle(rec);
    }

    private Backend.Response verifyPin(Recovery rec, Backend.Request r) {
        if (rec.pinVerified || !rec.pin.equals(text(r.json().getAsJsonObject(), "value"))) {
            return UserApi.error(400, "Wrong PIN");
        }
        rec.pinVerified = true;
        return Backend.Response.ok(recoveryJson(rec));
    }

    private Backend.Response updatePassword(Recovery rec, Backend.Request r) {
        String password = text(r.json().getAsJsonObject(), "value");
        if (!rec.pinVerified) {
            return UserApi.error(409, "PIN not verified");
        }
        if (isBlank(password)) {
            return UserApi.error(400, "Password required");
        }
        rec.account.password = password;
        // A request whose password was changed is used up: it is gone, and asking for it again answers 404.
        recoveries.remove(rec.id);
        return Backend.Response.status(200);
    }

    private JsonObject recoveryJson(Recovery rec) {
        String self = backend.baseUrl + BASE + "/passwordrecovery/" + rec.id;
        JsonObject links = new JsonObject();
        links.add("self", link(self, "self", "GET"));
        if (!rec.pinVerified) {
            links.add("verify_pin", link(self + "/verify_pin", "verify_pin", "POST"));
        } else {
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
        UserApi.Account a = users.accountById(Long.parseLong(r.group(1)));
        if (isBlank(r.query.get("apiKey"))) {
            return UserApi.error(403, "API key missing");
        }
        if (a == null || users.account(r) != a) {
            return users.unauthorized(r);
        }
        boolean agreed = Boolean.TRUE.equals(termsAnswer(a.id));
        JsonObject json = new JsonObject();
        json.addProperty("url", agreed ? null : backend.baseUrl + "/terms/" + termsVersion);
        json.addProperty("version", agreed ? null : termsVersion);
        return Backend.Response.ok(json);
    }

    private synchronized Backend.Response agree(Backend.Request r) {
        UserApi.Account a = users.accountById(Long.parseLong(r.group(1)));
        String version = r.group(2);
        if (isBlank(r.query.get("apiKey"))) {
            return UserApi.error(403, "API key missing");
        }
        if (a == null || users.account(r) != a) {
            return users.unauthorized(r);
        }
        JsonElement value = r.json() == null ? null : r.json().getAsJsonObject().get("value");
        if (!version.equals(termsVersion)) {
            return UserApi.error(404, "No such terms version");
        }
        if (value == null || value.isJsonNull()) {
            return UserApi.error(400, "Value required");
        }
        terms.computeIfAbsent(a.id, k -> new HashMap<>()).put(version, value.getAsBoolean());
        JsonObject json = new JsonObject();
        json.addProperty("id", nextId++);
        json.addProperty("termsAndConditions", version);
        json.addProperty("userId", a.id);
        json.addProperty("termsAgreed", value.getAsBoolean());
        json.addProperty("timeStamp", System.currentTimeMillis());
        return Backend.Response.ok(json);
    }

    // ------------------------------------------------------------------ helpers

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
