// Stand-in for the support part of the Valberex backend: the FAQ of a vehicle (per language, from the request's
// Accept-Language) and the error reports of the in-app contact form. The FAQ is this module's data, kept in memory and
// editable by a host or test; error reports are stored as they come in. A vehicle reaches these through its links
// "faq" and "errorreport", which this module adds to the user API's vehicles.
package com.valberex.stub.backend;

import static com.valberex.stub.backend.Backend.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SupportApi implements Backend.Module {

    public static final class Faq {
        public long id;
        public String groupName;
        public String question;
        public String answer;

        public Faq(long id, String groupName, String question, String answer) {
            this.id = id;
            this.groupName = groupName;
            this.question = question;
            this.answer = answer;
        }
    }

    public static final class ErrorReport {
        public long id;
        public long vehicleId;
        public String message;
        public String name;
        public String email;
    }

    private final Map<String, List<Faq>> faqByLanguage = new LinkedHashMap<>();
    private final List<ErrorReport> reports = Collections.synchronizedList(new ArrayList<>());

    public SupportApi() {
        List<Faq> en = new ArrayList<>();
        en.add(new Faq(1, "Battery", "How long does charging take?", "A full charge takes about four hours."));
        en.add(new Faq(2, "Battery", "How do I store the battery in winter?", "Keep it indoors at about half charge."));
        en.add(new Faq(3, null, "How do I pair my bike?", "Open the menu, choose My bike and follow the pairing steps."));
        faqByLanguage.put("en", en);
        List<Faq> de = new ArrayList<>();
        de.add(new Faq(1, "Akku", "Wie lange dauert das Laden?", "Eine volle Ladung dauert etwa vier Stunden."));
        de.add(new Faq(3, null, "Wie kopple ich mein Rad?", "Im Menü Mein Rad wählen und den Schritten folgen."));
        faqByLanguage.put("de", de);
    }

    /** The FAQ served for a language; a host or test may change it. */
    public synchronized List<Faq> faq(String language) {
        return faqByLanguage.computeIfAbsent(language, l -> new ArrayList<>());
    }

    /** The error reports received so far. */
    public List<ErrorReport> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    @Override
    public void install(Backend backend) {
        UserApi users = backend.module(UserApi.class);
        users.vehicleLink("faq", UserApi.BASE + "/vehicles/{vehicle}/faq", "GET");
        users.vehicleLink("errorreport", UserApi.BASE + "/vehicles/{vehicle}/errorreport", "POST");
        backend.route("GET", UserApi.BASE + "/vehicles/(\\d+)/faq", request -> {
            if (!owns(users, request)) {
                return users.unauthorized(request);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            synchronized (this) {
                body.put("data", new ArrayList<>(faq(language(request.header("Accept-Language")))));
            }
            body.put("links", new LinkedHashMap<>());
            return Backend.Response.ok(body);
        });
        backend.route("POST", UserApi.BASE + "/vehicles/(\\d+)/errorreport", request -> {
            if (!owns(users, request)) {
                return users.unauthorized(request);
            }
            JsonElement json = request.json();
            JsonObject in = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            String message = text(in, "message");
            if (message == null || message.trim().isEmpty()) {
                return Backend.Response.json(400, "{\"message\":\"message is required\"}");
            }
            ErrorReport report = new ErrorReport();
            report.vehicleId = Long.parseLong(request.group(1));
            report.message = message;
            report.name = text(in, "name");
            report.email = text(in, "email");
            synchronized (reports) {
                report.id = reports.size() + 1;
                reports.add(report);
            }
            return Backend.Response.json(201, report);
        });
    }

    /** Whether the request's session is of the owner of the vehicle the path names. */
    private static boolean owns(UserApi users, Backend.Request request) {
        UserApi.Account account = users.hasApiKey(request) ? users.account(request) : null;
        return account != null && account.vehicle != null && account.vehicle.id == Long.parseLong(request.group(1));
    }

    /** The first language of an Accept-Language value that has a FAQ; English otherwise. */
    private synchronized String language(String acceptLanguage) {
        if (acceptLanguage != null) {
            for (String part : acceptLanguage.split(",")) {
                String code = part.split(";")[0].trim().toLowerCase();
                if (code.length() >= 2 && faqByLanguage.containsKey(code.substring(0, 2))) {
                    return code.substring(0, 2);
                }
            }
        }
        return "en";
    }
}
