// Stand-in for the insurance part of the Valberex user API (the e-bike insurance sign-up of com.valberex.arch):
// manufacturers, package pricing, the user's policies, policy creation, photo documents and attaching them to a
// policy. State is kept in memory per user; prices are computed from the tariff, the interval and the price range.
package com.valberex.stub.backend;

import static com.valberex.stub.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InsuranceApi implements Backend.Module {
    private static final String ROOT = "/userapi/v1/user/(\\d+)";
    /** Upper bounds of the insurable price ranges. */
    private static final int[] RANGES = {1500, 3000, 5000, 7500, 10000};
    /** Yearly premium as a share of the range's upper bound, per tariff. */
    private static final Map<String, Double> RATES = new LinkedHashMap<>();

    static {
        RATES.put("kasko", 0.06);
        RATES.put("theft", 0.04);
        RATES.put("theft_kasko", 0.09);
    }

    private final List<String> manufacturers = new ArrayList<>(List.of("Cube", "Haibike", "Riese & Müller", "Stevens", "Valberex"));
    private final Map<Long, List<Map<String, Object>>> policies = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> documents = new ConcurrentHashMap<>();
    private final Map<Long, Long> documentOwner = new ConcurrentHashMap<>();
    private long nextDocument = 100;
    private int nextPolicy = 1000;
    private String baseUrl;

    @Override
    public void install(Backend backend) {
        baseUrl = backend.baseUrl;
        backend.route("GET", ROOT + "/insurance/manufacturer", r -> keyed(r, () -> Backend.Response.ok(manufacturers)));
        backend.route("GET", ROOT + "/insurance/pricing", r -> keyed(r, () -> Backend.Response.ok(pricing())));
        backend.route("GET", ROOT + "/insurance", r -> keyed(r, () -> Backend.Response.ok(policiesOf(user(r)))));
        backend.route("POST", ROOT + "/insurance", r -> keyed(r, () -> create(user(r), r.json().getAsJsonObject())));
        backend.route("POST", ROOT + "/document", r -> keyed(r, () -> upload(user(r), r.json().getAsJsonObject())));
        backend.route("GET", ROOT + "/document/(\\d+)\\.png", r -> {
            byte[] png = documents.get(Long.parseLong(r.group(2)));
            return png == null ? Backend.Response.status(404) : Backend.Response.bytes(png, "image/png");
        });
        backend.route("POST", ROOT + "/insurance/([^/]+)/file/(\\d+)", r -> keyed(r, () -> attach(user(r), r.group(2), Long.parseLong(r.group(3)))));
        backend.route("DELETE", ROOT + "/insurance/([^/]+)/file/(\\d+)", r -> keyed(r, () -> detach(user(r), r.group(2), Long.parseLong(r.group(3)))));
    }

    private interface Answer {
        Backend.Response get() throws Exception;
    }

    /** Every insurance call carries the api key as a query parameter. */
    private static Backend.Response keyed(Backend.Request r, Answer answer) throws Exception {
        String key = r.query.get("apiKey");
        if (key == null || key.isEmpty()) {
            return error(401, 1001, "api key missing");
        }
        return answer.get();
    }

    private static long user(Backend.Request r) {
        return Long.parseLong(r.group(1));
    }

    private static Backend.Response error(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("message", message);
        return Backend.Response.json(status, o.toString());
    }

    private static List<Map<String, Object>> pricing() {
        List<Map<String, Object>> packages = new ArrayList<>();
        for (Map.Entry<String, Double> tariff : RATES.entrySet()) {
            Map<String, Map<String, Double>> table = new LinkedHashMap<>();
            for (int months : new int[]{1, 12}) {
                Map<String, Double> byRange = new LinkedHashMap<>();
                for (int range : RANGES) {
                    double yearly = range * tariff.getValue();
                    // Paying monthly costs a tenth more over the year.
                    double price = months == 12 ? yearly : yearly * 1.1 / 12;
                    byRange.put(String.valueOf(range), Math.round(price * 100) / 100.0);
                }
                table.put(String.valueOf(months), byRange);
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("name", tariff.getKey());
            p.put("table", table);
            packages.add(p);
        }
        return packages;
    }

    private synchronized List<Map<String, Object>> policiesOf(long user) {
        return policies.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private synchronized Backend.Response create(long user, JsonObject a) {
        JsonObject holder = a.getAsJsonObject("policyHolder");
        JsonObject payment = a.getAsJsonObject("payment");
        JsonObject product = a.getAsJsonObject("product");
        JsonObject tariff = a.getAsJsonObject("tariff");
        if (holder == null || payment == null || product == null || tariff == null) {
            return error(400, 1054, "incomplete application");
        }
        double price = product.get("purchasePrice").getAsDouble();
        if (price <= 0 || price > RANGES[RANGES.length - 1]) {
            return error(400, 1057, "purchase price outside the insurable ranges");
        }
        String type = text(payment, "type");
        if ("bank_transfer".equals(type) && (text(payment, "iban") == null || !a.has("consentPaymentMandateTimestampSec"))) {
            return error(400, 1060, "direct debit needs an IBAN and the mandate");
        }
        if ("credit_card".equals(type) && text(payment, "cardNumber") == null) {
            return error(400, 1059, "card number missing");
        }
        if (!RATES.containsKey(text(tariff, "type"))) {
            return error(400, 1061, "unknown tariff " + text(tariff, "type"));
        }
        ArrayList<Map<String, Object>> docs = new ArrayList<>();
        JsonArray ids = a.getAsJsonArray("documentIds");
        if (ids != null) {
            for (JsonElement id : ids) {
                long doc = id.getAsLong();
                if (Long.valueOf(user).equals(documentOwner.get(doc))) {
                    docs.add(document(user, doc));
                }
            }
        }
        int number = nextPolicy++;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", "p" + number);
        p.put("policyNumber", "VXINS" + number + "A");
        p.put("active", true);
        p.put("documents", docs);
        p.put("firstName", text(holder, "firstName"));
        p.put("lastName", text(holder, "lastName"));
        p.put("insuranceHolderEmail", text(holder, "email"));
        p.put("phoneNumber", text(holder, "phoneNumber"));
        p.put("bikeManufacturer", text(product, "manufacturer"));
        p.put("bikeModel", text(product, "model"));
        p.put("bikeFrameNumber", text(product, "serialNumber"));
        p.put("bikeBatteryId", text(product, "batterySerialNumber"));
        p.put("bikePurchasePrice", price);
        p.put("bikePurchaseDate", epochMillis(text(product, "dateOfPurchase")));
        p.put("insuranceStartDate", epochMillis(text(tariff, "insuranceStartDate")));
        p.put("tariffType", text(tariff, "type"));
        p.put("paymentInterval", text(payment, "interval"));
        // The user's policies are listed newest first.
        policiesOf(user).add(0, p);
        return Backend.Response.ok(p);
    }

    /** "2024-3-7" or "2024-03-07" to epoch milliseconds at UTC midnight. */
    private static Long epochMillis(String isoDate) {
        if (isoDate == null) {
            return null;
        }
        String[] p = isoDate.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private Map<String, Object> document(long user, long id) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("url", baseUrl + "/userapi/v1/user/" + user + "/document/" + id + ".png");
        return d;
    }

    private synchronized Backend.Response upload(long user, JsonObject body) {
        String value = body.has("value") ? body.get("value").getAsString() : "";
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            return error(400, 1070, "document is not base64");
        }
        if (image.length == 0) {
            return error(400, 1070, "empty document");
        }
        long id = nextDocument++;
        documents.put(id, image);
        documentOwner.put(id, user);
        return Backend.Response.ok(document(user, id));
    }

    private synchronized Map<String, Object> policy(long user, String policyId) {
        for (Map<String, Object> p : policiesOf(user)) {
            if (policyId.equals(p.get("id"))) {
                return p;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized Backend.Response attach(long user, String policyId, long doc) {
        Map<String, Object> p = policy(user, policyId);
        if (p == null || !Long.valueOf(user).equals(documentOwner.get(doc))) {
            return error(404, 1080, "no such policy or document");
        }
        List<Map<String, Object>> docs = (List<Map<String, Object>>) p.get("documents");
        docs.removeIf(d -> Long.valueOf(doc).equals(d.get("id")));
        docs.add(document(user, doc));
        return Backend.Response.ok(p);
    }

    @SuppressWarnings("unchecked")
    private synchronized Backend.Response detach(long user, String policyId, long doc) {
        Map<String, Object> p = policy(user, policyId);
        if (p == null || !((List<Map<String, Object>>) p.get("documents")).removeIf(d -> Long.valueOf(doc).equals(d.get("id")))) {
            return error(404, 1080, "no such document on the policy");
        }
        return Backend.Response.ok(p);
    }

    /** For a test: all policies of a user. */
    public synchronized List<Map<String, Object>> policies(long user) {
        return new ArrayList<>(policiesOf(user));
    }
}
