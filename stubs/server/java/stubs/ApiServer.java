// Stand-in for the app's API servers, written for this project: one local HTTP server that answers
// every call in com.eldavex.network.interfaces (v1, v2, v3, oauth/token, the environments list and
// the clip service) from an in-memory store loaded from a JSON data file.
// Run: java stubs.ApiServer DATA_FILE [PORT]; in tests: ApiServer.start(path, 0).
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {

    interface Handler {
        Res handle(Req r);
    }

    static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        /** Matches the tail of the path, so any base path (e.g. /intelligence-api/) may come before. */
        Map<String, String> match(String method, List<String> segs) {
            if (!this.method.equals(method) || segs.size() < pattern.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            int off = segs.size() - pattern.length;
            for (int i = 0; i < pattern.length; i++) {
                String p = pattern[i], s = segs.get(off + i);
                if (p.startsWith("{")) {
                    params.put(p.substring(1, p.length() - 1), s);
                } else if (!p.equals(s)) {
                    return null;
                }
            }
            return params;
        }
    }

    static final class Req {
        String base;
        Map<String, String> path = new HashMap<>();
        Map<String, List<String>> query = new LinkedHashMap<>();
        Map<String, String> form = new HashMap<>();
        JsonElement body;
        JsonObject user;

        String p(String k) {
            return path.get(k);
        }

        String q(String k) {
            return Store.first(query, k);
        }

        JsonObject obj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A copy of the body's "data" member, the envelope of the JSON:API-style requests. */
        JsonObject data() {
            return Store.copy(obj().getAsJsonObject("data"));
        }
    }

    static final class Res {
        final int status;
        final String type;
        final String body;

        Res(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res ok(JsonElement body) {
        return new Res(200, "application/json", body.toString());
    }

    static Res text(int status, String body) {
        return new Res(status, "text/plain", body);
    }

    static Res error(int status, String message) {
        return new Res(status, "application/json", Store.obj("error", message, "error_description", message, "userMessage", message).toString());
    }

    final Store store;
    final List<Route> routes = new ArrayList<>();
    /**
     * Calls named "METHOD path's end" (e.g. "PUT v1/reels/1") answer this error status instead, or
     * close the connection with no answer for 0; for tests of failures.
     */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private final HttpServer http;

    private ApiServer(Path dataFile, int port) throws IOException {
        store = new Store(dataFile);
        routes.addAll(Routes.table(store));
        routes.addAll(V3.table(store));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
    }

    public static ApiServer start(Path dataFile, int port) throws IOException {
        ApiServer server = new ApiServer(dataFile, port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live records of a collection, for tests to read what calls wrote. */
    public List<JsonObject> collection(String name) {
        synchronized (store) {
            return store.coll(name);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("API stand-in on http://localhost:" + server.port() + "/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        Integer failure = null;
        for (Map.Entry<String, Integer> f : failing.entrySet()) {
            String[] call = f.getKey().split(" ", 2);
            if (call[0].equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().endsWith("/" + call[1])) {
                failure = f.getValue();
            }
        }
        if (failure != null && failure == 0) {
            ex.close();
            return;
        }
        Res res;
        try {
            res = failure != null ? error(failure, "failing on purpose") : dispatch(ex);
        } catch (RuntimeException e) {
            res = error(400, String.valueOf(e));
        }
        byte[] out = res.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type + "; charset=utf-8");
        ex.sendResponseHeaders(res.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Res dispatch(HttpExchange ex) throws IOException {
        List<String> segs = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                segs.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            }
        }
        for (Route route : routes) {
            Map<String, String> params = route.match(ex.getRequestMethod(), segs);
            if (params == null) {
                continue;
            }
            Req r = new Req();
            r.path = params;
            String host = ex.getRequestHeaders().getFirst("Host");
            String prefix = String.join("/", segs.subList(0, segs.size() - route.pattern.length));
            r.base = "http://" + (host != null ? host : "localhost:" + port()) + "/" + (prefix.isEmpty() ? "" : prefix + "/");
            parse(ex.getRequestURI().getRawQuery(), r.query);
            String body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("form-urlencoded")) {
                Map<String, List<String>> form = new HashMap<>();
                parse(body, form);
                form.forEach((k, v) -> r.form.put(k, v.get(0)));
            } else if (!body.trim().isEmpty()) {
                r.body = new JsonParser().parse(body);
            }
            synchronized (store) {
                r.user = user(ex.getRequestHeaders().getFirst("Authorization"));
                if (route.auth && r.user == null) {
                    return error(401, "invalid_token");
                }
                return route.handler.handle(r);
            }
        }
        return error(404, "no such call: " + ex.getRequestMethod() + " " + ex.getRequestURI());
    }

    /** The user a "Bearer" token issued by oauth/token (or listed in the data's tokens) belongs to. */
    private JsonObject user(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        List<JsonObject> tokens = store.where("tokens", "access_token", header.substring(7).trim());
        return tokens.isEmpty() ? null : store.find("users", Store.str(tokens.get(0), "userId"));
    }

    static void parse(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
