/*
 * Rankings of the API stand-in (w11/get_top, w11/rankinglist/...). Everything is computed from the
 * users' records: a sender's "gifts_sent" [{to, giftid, giftname, num, value, time}] and a player's
 * "catches" [time] (times in epoch seconds); a row's is_follow from the viewer's "follows" (kept by
 * AccountRoutes, which answers w11/follow/<id>). seed_rank.json adds the seeded records, each with
 * its age in seconds. Periods are rolling: day 24 hours, week 7 days, month 30 days.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

class RankRoutes {
    private static final long DAY = 86400;
    private final ApiServer s;
    private final JsonArray activities = new JsonArray();
    private final JsonArray stars = new JsonArray();

    private RankRoutes(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) throws IOException {
        RankRoutes g = new RankRoutes(s);
        JsonObject seed = s.readSeed("seed_rank.json");
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject().deepCopy();
            JsonObject from = s.users().get(gift.remove("from").getAsString());
            gift.addProperty("time", now - gift.remove("ago").getAsLong());
            list(from, "gifts_sent").add(gift);
        }
        for (JsonElement e : seed.getAsJsonArray("catches")) {
            JsonObject c = e.getAsJsonObject();
            list(s.users().get(c.get("userid").getAsString()), "catches").add(now - c.get("ago").getAsLong());
        }
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("start_time", now - a.remove("start_ago").getAsLong());
            a.addProperty("end_time", now + a.remove("end_in").getAsLong());
            g.activities.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("giftstars")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("start_time", now - 7 * DAY);
            a.addProperty("end_time", now);
            g.stars.add(a);
        }
        s.route("w11/get_top", g::top);
        s.route("w11/rankinglist/platform", r -> g.rank(r, since(r.param("type")), Long.MAX_VALUE, null, true, null));
        s.route("w11/rankinglist/plateformreceive", r -> g.rank(r, since(r.param("type")), Long.MAX_VALUE, null, false, null));
        s.route("w11/rankinglist/person", r -> g.rank(r, since(r.param("type")), Long.MAX_VALUE, null, true, r.param("userid")));
        s.route("w11/rankinglist/activitygiftlist", r -> ApiServer.ok("data", g.activities));
        s.route("w11/rankinglist/giftstarlist", r -> ApiServer.ok("data", g.stars));
        s.route("w11/rankinglist/activitygiftrank", r -> g.giftRank(r, g.activities));
        s.route("w11/rankinglist/giftstarrank", r -> g.giftRank(r, g.stars));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The user's array under key, created on first use. */
    static JsonArray list(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    /** Start of the period a ranking type names; "all"/"total" (or none) is everything. */
    private static long since(String type) {
        switch (type) {
            case "day":
                return now() - DAY;
            case "week":
                return now() - 7 * DAY;
            case "month":
                return now() - 30 * DAY;
            default:
                return 0;
        }
    }

    /** The user as lists show it (no password or records), with is_follow as the viewer sees it. */
    static JsonObject publicUser(JsonObject u, JsonObject viewer) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getValue().isJsonArray() && !e.getKey().equals("pwd")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        o.addProperty("is_follow", AccountRoutes.follows(viewer, u.get("userid").getAsString()) ? "1" : "0");
        return o;
    }

    /**
     * Gifts sent in [from, to) (of one gift when giftid is set; to one receiver when receiver is
     * set), summed per sender (bySender) or per receiver, highest first, paged by page/num. Gift
     * rankings count gifts, the others their value.
     */
    private Object rank(ApiServer.Request r, long from, long to, String giftid, boolean bySender, String receiver) {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (JsonObject u : s.users().values()) {
            if (!u.has("gifts_sent")) {
                continue;
            }
            for (JsonElement e : u.getAsJsonArray("gifts_sent")) {
                JsonObject g = e.getAsJsonObject();
                long t = g.get("time").getAsLong();
                if (t < from || t >= to || (giftid != null && !giftid.equals(g.get("giftid").getAsString()))
                        || (receiver != null && !receiver.equals(g.get("to").getAsString()))) {
                    continue;
                }
                String who = bySender ? u.get("userid").getAsString() : g.get("to").getAsString();
                totals.merge(who, g.get(giftid != null ? "num" : "value").getAsLong(), Long::sum);
            }
        }
        JsonObject viewer = s.userOf(r);
        return ApiServer.ok("data", page(r, sorted(totals), (id, total) -> {
            JsonObject item = new JsonObject();
            item.addProperty(bySender ? "consumer_id" : "receiver_id", id);
            item.addProperty("total", String.valueOf(total));
            item.add(bySender ? "consumer" : "receiver", publicUser(s.users().get(id), viewer));
            return item;
        }));
    }

    /** Ranking for one gift (gid) over the window of its activity or gift star. */
    private Object giftRank(ApiServer.Request r, JsonArray tags) {
        for (JsonElement e : tags) {
            JsonObject tag = e.getAsJsonObject();
            if (tag.get("gift_id").getAsString().equals(r.param("gid"))) {
                return rank(r, tag.get("start_time").getAsLong(), tag.get("end_time").getAsLong() + 1, r.param("gid"),
                        !"receiver".equals(r.param("type")), null);
            }
        }
        return ApiServer.fail("404", "no such gift ranking");
    }

    /** w11/get_top: who caught most in the last day and week. */
    private Object top(ApiServer.Request r) {
        JsonObject o = ApiServer.ok(null, null);
        o.add("day", topList(now() - DAY));
        o.add("week", topList(now() - 7 * DAY));
        return o;
    }

    private JsonArray topList(long from) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (JsonObject u : s.users().values()) {
            if (u.has("catches")) {
                for (JsonElement t : u.getAsJsonArray("catches")) {
                    if (t.getAsLong() >= from) {
                        counts.merge(u.get("userid").getAsString(), 1L, Long::sum);
                    }
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Long> e : sorted(counts)) {
            JsonObject u = s.users().get(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("avatar", "avatar/" + e.getKey() + ".jpg");
            item.addProperty("nickname", u.get("nickname").getAsString());
            item.addProperty("count", String.valueOf(e.getValue()));
            out.add(item);
        }
        return out;
    }

    private static List<Map.Entry<String, Long>> sorted(Map<String, Long> totals) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(totals.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    /** The rows of page "page" (from 0) with "num" rows a page (all when num is not given). */
    private static JsonArray page(ApiServer.Request r, List<Map.Entry<String, Long>> rows, BiFunction<String, Long, JsonObject> row) {
        int num = r.param("num").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.param("num"));
        int first = r.param("page").isEmpty() ? 0 : Integer.parseInt(r.param("page")) * num;
        JsonArray out = new JsonArray();
        for (int i = first; i >= 0 && i < rows.size() && out.size() < num; i++) {
            out.add(row.apply(rows.get(i).getKey(), rows.get(i).getValue()));
        }
        return out;
    }
}
