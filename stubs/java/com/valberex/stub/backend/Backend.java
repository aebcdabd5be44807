// Stand-in for the Valberex backend services (user API, vehicle, trips, insurance, CMBT config API, firmware files):
// a small HTTP server on this machine (JDK com.sun.net.httpserver) with in-memory state. Each part of the API is a
// Module that adds its routes and keeps its own state; answers are computed from the requests and that state.
// It listens where the app's setting BuildConfig.BACKEND_URL points; run main() to start it by itself.
package com.valberex.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valberex.architecture.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    /** A part of the API: adds its routes to the server. */
    public interface Module {
        void install(Backend backend);
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] bodyBytes;
        private final Matcher matcher;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body, Matcher matcher) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.bodyBytes = body;
            this.matcher = matcher;
        }

        /** Group n of the route's pattern. */
        public String group(int n) {
            return matcher.group(n);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String body() {
            return new String(bodyBytes, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return bodyBytes.length == 0 ? null : JsonParser.parseString(body());
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body(), type);
        }
    }

    public static final class Response {
        public final int status;
        public final byte[] body;
        public final String contentType;

        public Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(int status, Object body) {
            String text = body == null ? "" : (body instanceof String ? (String) body : GSON.toJson(body));
            return new Response(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Response ok(Object body) {
            return json(200, body);
        }

        public static Response status(int status) {
            return new Response(status, new byte[0], "application/json; charset=utf-8");
        }

        public static Response bytes(byte[] body, String contentType) {
            return new Response(200, body, contentType);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A link of the API's resources: its address, relation and the methods it takes. */
    static JsonObject link(String href, String rel, String... methods) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        link.addProperty("rel", rel);
        link.add("methods", GSON.toJsonTree(methods));
        return link;
    }

    /** A string member of a request's JSON, or null when it is absent or null. */
    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The parts of the API; each part of the app adds its module here. */
    private static Module[] modules() {
        return new Module[]{
                new UserApi(),
                new VehicleApi(),
                new SocialApi(),
                new ConfigApi(),
                new AccountApi(),
                new SupportApi(),
                new NavigationApi(),
                new InsuranceApi(),
        };
    }

    private static Backend running;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Module> installed = new HashMap<>();
    public final String baseUrl;

    private Backend(URI uri) throws IOException {
        baseUrl = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        for (Module m : modules()) {
            m.install(this);
            installed.put(m.getClass(), m);
        }
        server.start();
    }

    /** Starts the stand-in once, where BuildConfig.BACKEND_URL points, and returns it. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend(URI.create(BuildConfig.BACKEND_URL));
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen at " + BuildConfig.BACKEND_URL, e);
            }
        }
        return running;
    }

    /** The installed module of that class, for a test or host that reads or resets its state. */
    public <T extends Module> T module(Class<T> type) {
        return type.cast(installed.get(type));
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            response = Response.json(404, "{\"message\":\"no such resource\"}");
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(exchange.getRequestMethod())) {
                    response = route.handler.handle(new Request(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body, m));
                    pathKnown = false;
                    break;
                }
            }
            if (pathKnown) {
                response = Response.status(405);
            }
        } catch (Exception e) {
            response = Response.json(500, "{\"message\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("backend stand-in at " + start().baseUrl);
        Thread.currentThread().join();
    }
}
