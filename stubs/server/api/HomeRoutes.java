/*
 * Stand-in routes of the home screens: banners and notice bar, the claw-machine list with its tags
 * and sub-lists, the refresh of the signed-in user and the push binding. Data from seed_home.json.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class HomeRoutes {
    private final ApiServer s;
    private final JsonObject seed;

    private HomeRoutes(ApiServer s) throws IOException {
        this.s = s;
        this.seed = s.readSeed("seed_home.json");
    }

    static void register(ApiServer s) throws IOException {
        HomeRoutes h = new HomeRoutes(s);
        s.route("w11/adbanner", h::banners);
        s.route("w11/wwj_list_cate", r -> ApiServer.ok("data", h.seed.getAsJsonArray("machine_cates")));
        s.route("w11/wwj_list", h::machines);
        s.route("w11/user_bind_pushinfo", h::bindPush);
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
                m.addProperty("url", r.base + "h5/zww/room.html?id=" + m.get("id").getAsString());
            }
            all.add(m);
        }
        return ApiServer.ok("data", page(all, r));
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
}
