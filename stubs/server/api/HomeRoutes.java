/*
 * Stand-in routes of the home screens: banners and notice bar, the claw-machine list with its tags
 * and sub-lists, the refresh of the signed-in user and the push binding; the live lists (hot, new,
 * by city, followed) built from the server's rooms (ApiServer.rooms(), kept by RoomRoutes) and who
 * follows whom, and the region tables the main screens sync. Data from seed_home.json; each user's
 * "follows" (ids) is kept on the user.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static api.PersonalRoutes.str;

class HomeRoutes {
    private final ApiServer s;
    private final JsonObject seed;

    private HomeRoutes(ApiServer s) throws IOException {
        this.s = s;
        this.seed = s.readSeed("seed_home.json");
    }

    static void register(ApiServer s) throws IOException {
        HomeRoutes h = new HomeRoutes(s);
        s.home = h;
        s.route("w11/adbanner", h::banners);
        s.route("w11/wwj_list_cate", r -> ApiServer.ok("data", h.seed.getAsJsonArray("machine_cates")));
        s.route("w11/wwj_list", h::machines);
        s.route("w11/user_bind_pushinfo", h::bindPush);
        s.route("w11/live/list/hot", r -> h.live(r, room -> h.isLive(room), "people"));
        s.route("w11/live/list/new", r -> h.live(r, room -> h.isLive(room), "start"));
        s.route("w11/live/list/nearby/0", r -> ApiServer.ok("data", new JsonArray()));
        s.route("w11/live/list/follow", h::followed);
        s.route("w11/region/province", r -> ApiServer.ok("data", h.regions(null)));
        s.route("w11/region/cities", r -> ApiServer.ok("data", h.regions("")));
        for (JsonElement e : h.seed.getAsJsonArray("regions")) {
            String province = e.getAsJsonObject().get("id").getAsString();
            s.route("w11/region/city/" + province, r -> ApiServer.ok("data", h.regions(province)));
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("cities")) {
                String code = c.getAsJsonArray().get(3).getAsString();
                s.route("w11/live/list/nearby/" + code,
                        r -> h.live(r, room -> h.isLive(room) && code.equals(str(room, "citycode")), "people"));
            }
        }
    }

    /** A path of the seed made absolute on this server; absolute URLs are kept. */
    private static String url(ApiServer.Request r, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : r.base + path;
    }

    /** The page asked for (page from 0, num per page); the whole list when no num is sent. */
    static JsonArray page(JsonArray all, ApiServer.Request r) {
        int num = number(r.param("num"));
        if (num <= 0) {
            return all;
        }
        JsonArray out = new JsonArray();
        int from = Math.max(0, number(r.param("page"))) * num;
        for (int i = from; i < Math.min(all.size(), from + num); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** w11/adbanner: the banners of a place (type; the live home sends none) and its notice. */
    private Object banners(ApiServer.Request r) {
        String type = r.param("type").isEmpty() ? "live" : r.param("type");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (type.equals(b.get("type").getAsString())) {
                b = b.deepCopy();
                b.addProperty("url", url(r, b.get("url").getAsString()));
                b.addProperty("banner", r.base + "files/" + b.get("banner").getAsString());
                out.add(b);
            }
        }
        JsonObject o = ApiServer.ok("data", out);
        JsonObject notice = seed.getAsJsonObject("notices").getAsJsonObject(type);
        if (notice != null) {
            o.addProperty("notice", notice.get("notice").getAsString());
            o.addProperty("noticeurl", url(r, notice.get("noticeurl").getAsString()));
        }
        return o;
    }

    /**
     * w11/wwj_list: the entries under parentid; at the top (parentid 0) only those of the tag sent
     * as type. An entry with device_id 0 is a group whose id is the parentid of the next level.
     */
    private Object machines(ApiServer.Request r) {
        String parent = r.param("parentid").isEmpty() ? "0" : r.param("parentid");
        String tag = r.param("type");
        JsonArray all = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("machines")) {
            JsonObject m = e.getAsJsonObject();
            if (!parent.equals(m.get("parentid").getAsString())
                    || ("0".equals(parent) && !tag.isEmpty() && !tag.equals(m.get("cate").getAsString()))) {
                continue;
            }
            m = m.deepCopy();
            m.addProperty("img", r.base + "files/" + m.get("img").getAsString());
            m.addProperty("type", m.get("cate").getAsString());
            if (!"0".equals(m.get("device_id").getAsString())) {
                m.addProperty("url", r.base + "zww/room.php?id=" + m.get("id").getAsString());
            }
            all.add(m);
        }
        return ApiServer.ok("data", page(all, r));
    }

    /** The claw machines and their groups of all levels (device_id 0: a group). */
    JsonArray machines() {
        return seed.getAsJsonArray("machines");
    }

        /** w11/user_bind_pushinfo: remembers the push app key the signed-in user's device is bound with. */
    private Object bindPush(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null || !user.get("userid").getAsString().equals(r.param("userid"))) {
            return ApiServer.fail("401", "not signed in");
        }
        user.addProperty("push_appkey", r.param("appKey"));
        return ApiServer.ok(null, null);
    }

    private boolean isLive(JsonObject room) {
        return "1".equals(str(room, "live"));
    }

    /** One room as a live-list item, with its anchor (pwd here is the room's password); an ended one carries its end time. */
    private JsonObject liveItem(ApiServer.Request r, JsonObject room) {
        JsonObject anchor = RankRoutes.publicUser(s.users().get(room.get("userid").getAsString()), s.userOf(r));
        anchor.addProperty("haoma", room.get("haoma").getAsString());
        anchor.addProperty("pwd", room.get("pwd").getAsString());
        anchor.addProperty("live_banner", url(r, str(anchor, "live_banner")));
        JsonObject item = new JsonObject();
        item.addProperty("id", room.get("haoma").getAsString());
        item.add("anchor", anchor);
        item.addProperty("people_num", str(room, "people"));
        item.addProperty("isPayMode", room.get("paymode").getAsString());
        item.addProperty("endtime", isLive(room) ? "" : str(room, "end"));
        for (String key : new String[]{"location", "lat", "lng"}) {
            item.addProperty(key, str(room, key));
        }
        return item;
    }

    /** A live list: the rooms that pass, most first by the given number (people, or start time), paged. */
    private Object live(ApiServer.Request r, Predicate<JsonObject> which, String by) {
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject room : s.rooms().values()) {
            if (which.test(room)) {
                chosen.add(room);
            }
        }
        chosen.sort(Comparator.comparingLong((JsonObject room) -> room.get(by).getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject room : chosen) {
            out.add(liveItem(r, room));
        }
        return ApiServer.ok("data", page(out, r));
    }

    /** w11/live/list/follow: the rooms of the anchors the signed-in user follows, live ones first. */
    private Object followed(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return ApiServer.fail("401", "not signed in");
        }
        JsonArray follows = user.has("follows") ? user.getAsJsonArray("follows") : new JsonArray();
        return live(r, room -> follows.contains(room.get("userid")), "people");
    }

    /** Provinces (province null), all cities (""), or the cities of one province, as region records. */
    private JsonArray regions(String province) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            JsonObject p = e.getAsJsonObject();
            if (province == null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.get("id").getAsString());
                o.addProperty("region_name", p.get("region_name").getAsString());
                o.addProperty("code", p.get("code").getAsString());
                o.addProperty("region_type", "1");
                o.addProperty("parent_id", "0");
                out.add(o);
                continue;
            }
            if (!province.isEmpty() && !province.equals(p.get("id").getAsString())) {
                continue;
            }
            for (JsonElement c : p.getAsJsonArray("cities")) {
                JsonArray city = c.getAsJsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("id", city.get(0).getAsString());
                o.addProperty("region_name", city.get(1).getAsString());
                o.addProperty("pinyin", city.get(2).getAsString());
                o.addProperty("code", city.get(3).getAsString());
                o.addProperty("region_type", "2");
                o.addProperty("parent_id", p.get("id").getAsString());
                out.add(o);
            }
        }
        return out;
    }
}
