/*
 * Stand-in for the app's API server (ApiUrls.mainHostResolved: w11/..., zww/..., ajax/..., iumobile/...),
 * which can't be had here. It listens on loopback, keeps its state in memory, seeded from seed.json
 * beside it, and computes each answer from the request, in the JSON shape the app's pojo classes read
 * ("api_code"/"code" "200" on success). Files it names (splash images, the update APK) are served
 * from /files/. Run: java ... api.ApiServer <port> (the port of HOST in assets/jusi_qudao.txt).
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
    public static final File DIR = new File("stubs/server/api");
    private final Gson gson = new Gson();
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    private final java.util.Set<String> down = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    JsonObject seed;
    private HttpServer server;

    /** One request: its parameters (query and form), headers and the base URL the client used. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String base;
        /** For a route registered with a trailing "/": the rest of the path (e.g. a user id). */
        public String tail = "";
        public byte[] body = new byte[0];

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** The answer of a route for a missing file: HTTP 404 with no body, as a file server answers. */
    static final Object NOT_FOUND = new Object();

    /** Signed-in users by token, and users by id (seeded from seed.json "users"). */
    final Map<String, String> tokens = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<String, JsonObject> users = new java.util.concurrent.ConcurrentHashMap<>();
    /** The live rooms by room number (the anchor's user number): seeded and kept by RoomRoutes, read by the lists. */
    final Map<String, JsonObject> rooms = new java.util.concurrent.ConcurrentHashMap<>();
    /** The home lists, whose claw machines (seed_home.json) the machines' game pages read too. */
    HomeRoutes home;

    public ApiServer() throws IOException {
        reset();
    }

    /**
     * Adds an answer for a path (e.g. "w11/config"; "w11/follow/" also answers "w11/follow/<id>");
     * route groups call it from their register. A String answer is sent as an HTML page.
     */
    public void route(String path, Function<Request, Object> answer) {
        routes.put(path, answer);
    }

    /** The answer of a registered path to a request (a page that shows the records of another route). */
    Object answer(String path, Request r) {
        return routes.get(path).apply(r);
    }

    /** Users by id. */
    public Map<String, JsonObject> users() {
        return users;
    }

    /** Rooms by room number. */
    public Map<String, JsonObject> rooms() {
        return rooms;
    }

    /** The user whose token the request carries (Authorization header), or null. */
    public JsonObject userOf(Request r) {
        String id = tokens.get(r.headers.getOrDefault("authorization", ""));
        return id == null ? null : users.get(id);
    }

    /** A new token for the user, valid until reset. */
    public String newToken(String userid) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userid);
        return token;
    }

    /** Reads a JSON file beside the server (seed data of a route group). */
    public JsonObject readSeed(String name) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Back to the seed's state. */
    public void reset() throws IOException {
        down.clear();
        routes.clear();
        tokens.clear();
        users.clear();
        rooms.clear();
        seed = readSeed("seed.json");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("userid").getAsString(), u.getAsJsonObject().deepCopy());
        }
        route("zww/action.php", this::action);
        route("iumobile/apis/index.php", this::action);
        route("w11/config", this::config);
        route("w11/ios_welcome", this::welcome);
        route("w11/share_info", r -> ok("data", withImageUrls(seed.getAsJsonArray("share_info"), r)));
        // Route groups of the other screens, each with its own state (fresh on every reset).
        AccountRoutes.register(this);
        ChatRoutes.register(this);
        PostRoutes.register(this);
        ClawRoutes.register(this);
        RankRoutes.register(this);
        PayRoutes.register(this);
        HomeRoutes.register(this);
        RoomRoutes.register(this);
        AnchorRoutes.register(this);
        AdRoutes.register(this);
        DratenoRoutes.register(this);
        PersonalRoutes.register(this);
        ShopRoutes.register(this);
        IncomeRoutes.register(this);
    }

    /** The seed's values, for a caller that sets up a case (e.g. a newer app version). */
    public JsonObject seed() {
        return seed;
    }

    /** Requests to this path are cut off without an answer, as when the network fails. */
    public void cutOff(String path) {
        down.add(path);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer().start(Integer.parseInt(args[0]));
        System.out.println("API stand-in on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (down.contains(path)) {
                ex.close();
                return;
            }
            if (path.startsWith("files/")) {
                sendFile(ex, path.substring("files/".length()));
                return;
            }
            Request r = new Request();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            String type = r.headers.get("content-type");
            byte[] body = readAll(ex.getRequestBody());
            r.body = body;
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, r.params);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
            }
            Function<Request, Object> route = routes.get(path);
            if (route == null && path.lastIndexOf('/') > 0) {
                route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
                r.tail = path.substring(path.lastIndexOf('/') + 1);
            }
            // deeper paths ("w11/live/<room>/gift") answer the longest registered prefix
            for (int i = path.lastIndexOf('/', path.lastIndexOf('/') - 1); route == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
                route = routes.get(path.substring(0, i + 1));
                r.tail = path.substring(i + 1);
            }
            // "<path>?action=<name>" answers one action of an action endpoint (iumobile/apis/index.php)
            route = routes.getOrDefault(path + "?action=" + r.param("action"), route);
            Object answer = route == null ? fail("404", "no such path") : route.apply(r);
            if (answer == NOT_FOUND) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            if (answer instanceof String) { // a web page
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject ok(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("api_code", "200");
        o.addProperty("code", "200");
        o.addProperty("api_msg", "ok");
        if (key != null) {
            o.add(key, new Gson().toJsonTree(value));
        }
        return o;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("api_code", code);
        o.addProperty("code", code);
        o.addProperty("api_msg", msg);
        o.addProperty("msg", msg);
        return o;
    }

    /** zww/action.php: the action parameter names what is asked. */
    private Object action(Request r) {
        if ("app_update".equals(r.param("action"))) {
            JsonObject app = seed.getAsJsonObject("app");
            String newest = app.get("version").getAsString();
            if (compareVersion(newest, r.param("version")) <= 0) {
                return fail("201", "no newer version");
            }
            JsonObject o = ok(null, null);
            o.addProperty("version", newest);
            o.addProperty("version_must", app.get("version_must").getAsString());
            o.addProperty("url", r.base + "files/" + app.get("apk").getAsString());
            o.addProperty("weburl", app.get("weburl").getAsString());
            return o;
        }
        return fail("404", "no such action");
    }

    /** Compares dotted versions as numbers: positive when a is newer. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p - q;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** w11/config: the seed's config, with the hosts pointed at this server. */
    private Object config(Request r) {
        JsonObject config = seed.getAsJsonObject("config").deepCopy();
        config.addProperty("cdn_domain", r.base);
        config.addProperty("userlist_domain", r.base);
        config.addProperty("upload_file_api_address", r.base + "w11/upload");
        config.addProperty("room_share_address", r.base + "share/");
        config.addProperty("music_url", r.base + "files/bgm.wav");
        config.addProperty("im_domain", java.net.URI.create(r.base).getHost());
        JsonObject o = ok("config", config);
        o.add("data", seed.getAsJsonArray("levels"));
        return o;
    }

    /** w11/ios_welcome: the splash whose shape is nearest to the width and height sent. */
    private Object welcome(Request r) {
        double want = parseInt(r.param("height")) == 0 ? 0 : (double) parseInt(r.param("width")) / parseInt(r.param("height"));
        String best = null;
        double bestDiff = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("welcome")) {
            JsonObject w = e.getAsJsonObject();
            double diff = Math.abs(w.get("width").getAsDouble() / w.get("height").getAsDouble() - want);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = w.get("file").getAsString();
            }
        }
        JsonArray data = new JsonArray();
        if (best != null) {
            data.add(r.base + "files/" + best);
        }
        return ok("data", data);
    }

    private JsonArray withImageUrls(JsonArray items, Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("img", r.base + "files/" + o.get("img").getAsString());
            out.add(o);
        }
        return out;
    }

    /** A file of files/; the update APK is built for the version asked ("app.apk", or "app.apk_<channel>"). */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        String apk = seed.getAsJsonObject("app").get("apk").getAsString();
        if (name.equals(apk) || name.startsWith(apk + "_")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(seed.getAsJsonObject("app").get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", zip.toByteArray());
            return;
        }
        File f = new File(new File(DIR, "files"), name);
        if (name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // -1: no body
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
