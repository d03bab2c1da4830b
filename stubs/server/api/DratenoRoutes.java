/*
 * Stand-in for the drateno (Yodo1) servers (the SDK's setting "drateno.server" points them here):
 * the online config (config/getData: a signed JSON request answered with the app's stored
 * parameters; its CDN copy olconfig/<md5(appkey)>.json) and the analytics collector
 * (analytics/collect: gzipped JSON records signed with HMAC-SHA256 under the app key), which keeps
 * what it takes. Apps and their parameters come from seed_drateno.json.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DratenoRoutes {
    /** The group of the server's current state (for tests to change parameters and read records). */
    public static DratenoRoutes last;
    private final JsonObject apps;
    private final Map<String, String> signingKeys = new HashMap<>();
    private final List<JsonObject> records = Collections.synchronizedList(new ArrayList<JsonObject>());
    private int refused;

    private DratenoRoutes(JsonObject seed) {
        apps = seed.getAsJsonObject("apps");
    }

    static void register(ApiServer s) throws IOException {
        DratenoRoutes g = new DratenoRoutes(s.readSeed("seed_drateno.json"));
        last = g;
        s.route("config/getData", g::config);
        for (String appKey : g.apps.keySet()) {
            s.route("olconfig/" + md5(appKey) + ".json", r -> g.cdn(appKey));
        }
        s.route("olconfig/", r -> ApiServer.NOT_FOUND); // the CDN copy of an unknown app key
        s.route("analytics/collect", g::collect);
    }

    /** Sets an online parameter of an app (a new config version). */
    public void setParam(String appKey, String key, String value) {
        JsonObject app = apps.getAsJsonObject(appKey);
        app.getAsJsonObject("params").addProperty(key, value);
        app.addProperty("identifier", app.get("identifier").getAsLong() + 1);
    }

    /** From now on the collector checks the app's signatures with this key. */
    public void setSigningKey(String appKey, String key) {
        signingKeys.put(appKey, key);
    }

    /** How many sends the collector refused. */
    public synchronized int refused() {
        return refused;
    }

    /** The analytics records taken so far, each with its "appkey" and "deviceid". */
    public List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    /** {"game_appkey", "version", "channel", "data_identifer", "timestamp", "sign" = md5(appkey+version+channel+timestamp)}. */
    private Object config(ApiServer.Request r) {
        JsonObject req = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
        JsonObject o = new JsonObject();
        String appKey = text(req, "game_appkey");
        JsonObject app = apps.getAsJsonObject(appKey);
        if (app == null) {
            o.addProperty("error_code", 1);
            o.addProperty("error", "unknown app");
        } else if (!md5(appKey + text(req, "version") + text(req, "channel") + text(req, "timestamp")).equals(text(req, "sign"))) {
            o.addProperty("error_code", 2);
            o.addProperty("error", "bad sign");
        } else if (app.get("identifier").getAsString().equals(text(req, "data_identifer"))) {
            o.addProperty("error_code", 10);
        } else {
            o = cdn(appKey);
            o.addProperty("error_code", 0);
            o.addProperty("location_identifer", "cn");
            o.addProperty("location_identifer_ttl", "24");
        }
        return o;
    }

    private JsonObject cdn(String appKey) {
        JsonObject app = apps.getAsJsonObject(appKey);
        JsonObject o = new JsonObject();
        o.addProperty("data_identifer", app.get("identifier").getAsString());
        o.addProperty("data", app.getAsJsonObject("params").toString());
        return o;
    }

    private Object collect(ApiServer.Request r) {
        String appKey = r.param("appkey");
        JsonObject o = new JsonObject();
        if (!apps.has(appKey) || !hmac(signingKeys.getOrDefault(appKey, appKey), r.body).equals(r.param("sign"))) {
            synchronized (this) {
                refused++;
            }
            o.addProperty("code", 401);
            o.addProperty("msg", "bad sign");
            return o;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
            JsonObject payload = new Gson().fromJson(new String(ApiServer.readAll(in), StandardCharsets.UTF_8), JsonObject.class);
            JsonArray events = payload.getAsJsonArray("events");
            for (JsonElement e : events) {
                JsonObject record = e.getAsJsonObject();
                record.add("appkey", payload.get("appkey"));
                record.add("deviceid", payload.get("deviceid"));
                records.add(record);
            }
        } catch (IOException e) {
            o.addProperty("code", 400);
            o.addProperty("msg", "not gzip");
            return o;
        }
        o.addProperty("code", 0);
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
