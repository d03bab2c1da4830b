/*
 * Stand-in for the Altavel ad servers (api.adserver.example, api.adsdk.example; the SDK's setting
 * "altavel.adserver" points them here): sign-in, config, HTML image ads (get.php), video ads
 * (video.php), Xiaomi ad ids (mi.php), and the impression/click/video reports its ads name
 * (adtrack), which it keeps. Apps (by app id, or by package) and ads come from seed_ad.json; an
 * app it does not know gets no ad.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdRoutes {
    /** The group of the server's current state (for tests to read what the SDK reported). */
    public static AdRoutes last;
    private final JsonObject apps, ads;
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> signIns = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger nextAd = new AtomicInteger(1);

    private AdRoutes(JsonObject seed) {
        apps = seed.getAsJsonObject("apps");
        ads = seed.getAsJsonObject("ads");
    }

    static void register(ApiServer s) throws IOException {
        AdRoutes g = new AdRoutes(s.readSeed("seed_ad.json"));
        last = g;
        s.route("sdk/signin.php", g::signIn);
        s.route("phone/config.php", g::config);
        s.route("phone/get.php", r -> g.ad(r, false));
        s.route("phone/video.php", r -> g.ad(r, true));
        s.route("phone/mi.php", g::mi);
        s.route("adtrack", g::track);
    }

    /** Reports received, as "event:adId" (imp, click, vstart, vend, vclose, progress, download …). */
    public List<String> tracked() {
        return new ArrayList<>(tracked);
    }

    /** Sign-ins received, as "appid/slotid". */
    public List<String> signIns() {
        return new ArrayList<>(signIns);
    }

    private Object signIn(ApiServer.Request r) {
        JsonObject o = new JsonObject();
        if (!apps.has(r.param("appid"))) {
            o.addProperty("ret", 1);
            return o;
        }
        signIns.add(r.param("appid") + "/" + r.param("slotid"));
        o.addProperty("ret", 0);
        o.addProperty("aid", "aid-" + r.param("did"));
        o.addProperty("rid", r.param("slotid") + "-" + signIns.size());
        return o;
    }

    private Object config(ApiServer.Request r) {
        JsonObject o = new JsonObject();
        JsonObject app = apps.getAsJsonObject(r.param("appid"));
        o.addProperty("res", app == null ? 1 : 0);
        if (app != null) {
            JsonObject slots = new JsonObject();
            slots.addProperty("enablelbs", 0);
            slots.addProperty("ext", "none");
            slots.addProperty("c", app.get("chn").getAsString());
            slots.add("banner", slot(app.get("banner_interval").getAsInt()));
            slots.add("interst", slot(0));
            slots.add("splash", slot(0));
            o.add("slots", slots);
        }
        return o;
    }

    private static JsonObject slot(int interval) {
        JsonObject o = new JsonObject();
        o.addProperty("adswitch", 1);
        if (interval > 0) {
            o.addProperty("intervaltime", interval);
        }
        return o;
    }

    /** An ad of the slot asked for, sized as asked: {"res", "msg", "noadnum", "noadwait", "ad"}. */
    private Object ad(ApiServer.Request r, boolean video) {
        JsonObject req = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
        String appid = req != null && req.has("appid") ? req.get("appid").getAsString() : appOfPackage(req);
        String slotid = req != null && req.has("slotid") ? req.get("slotid").getAsString() : "";
        JsonObject spec = ads.getAsJsonObject(slotid);
        JsonObject o = new JsonObject();
        o.addProperty("noadnum", 5);
        o.addProperty("noadwait", 1);
        if (!apps.has(appid) || spec == null || video != spec.has("vurl")) {
            o.addProperty("res", 1);
            o.addProperty("msg", "no ad for " + appid + "/" + slotid);
            return o;
        }
        int id = nextAd.getAndIncrement();
        int w = Math.max(req.get("adw").getAsInt(), 1), h = Math.max(req.get("adh").getAsInt(), 1);
        String track = r.base + "adtrack?ad=" + id + "&e=";
        JsonObject ad = new JsonObject();
        ad.addProperty("adw", w);
        ad.addProperty("adh", h);
        ad.addProperty("lpg", r.base + "files/" + spec.get("lpg").getAsString());
        for (String key : new String[]{"act", "pkg", "appname"}) {
            if (spec.has(key)) {
                ad.add(key, spec.get(key));
            }
        }
        ad.add("imp", urls(track + "imp"));
        ad.add("click", urls(track + "click"));
        ad.add("downsucc", urls(track + "download"));
        if (!video) {
            ad.addProperty("html", "<html><body style=\"margin:0\"><img src=\"" + r.base + "files/" + spec.get("img").getAsString()
                    + "\" alt=\"" + spec.get("title").getAsString() + "\" width=\"" + w + "\" height=\"" + h
                    + "\" onclick=\"wzad.adWebClick('" + track + "click')\"><script>function getShowUrl(){wzad.setShowUrl('"
                    + track + "imp')}</script></body></html>");
        } else {
            String file = spec.get("vurl").getAsString();
            ad.addProperty("vurl", r.base + "files/" + file);
            ad.addProperty("vmd5", md5(new File(new File(ApiServer.DIR, "files"), file)));
            ad.add("vs", urls(track + "vstart"));
            ad.add("vc", urls(track + "vend"));
            ad.add("vi", urls(track + "vquit"));
            ad.add("lpgclick", urls(track + "lpgclick"));
            ad.add("lpgclose", urls(track + "vclose"));
            JsonObject pt = new JsonObject();
            pt.add("1", urls(track + "progress"));
            ad.add("pt", pt);
        }
        o.addProperty("res", 0);
        o.addProperty("msg", "");
        o.add("ad", ad);
        return o;
    }

    /** The app whose package a request without an app id names (in its "app" object), or "". */
    private String appOfPackage(JsonObject req) {
        JsonObject app = req == null ? null : req.getAsJsonObject("app");
        for (String appid : apps.keySet()) {
            if (app != null && app.has("pkg") && app.get("pkg").getAsString().equals(apps.getAsJsonObject(appid).get("pkg").getAsString())) {
                return appid;
            }
        }
        return "";
    }

    private static JsonArray urls(String url) {
        JsonArray a = new JsonArray();
        a.add(url);
        return a;
    }

    private static String md5(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object mi(ApiServer.Request r) {
        JsonObject app = apps.getAsJsonObject(r.param("appid"));
        if (app == null || !app.has("mi")) {
            JsonObject o = new JsonObject();
            o.addProperty("ret", 1);
            return o;
        }
        JsonObject o = app.getAsJsonObject("mi").deepCopy();
        o.addProperty("ret", 0);
        return o;
    }

    private Object track(ApiServer.Request r) {
        tracked.add(r.param("e") + ":" + r.param("ad"));
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }
}
