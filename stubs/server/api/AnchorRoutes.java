/*
 * The anchor's side of the API stand-in (seed_anchor.json): show tags, the games (w11/game/list;
 * with datatype=room the live rooms playing them), the start-show web page, starting and stopping a
 * show (w11/live/start, w11/live/stop, w11/live/paymode: the anchor's room in the server's room
 * store, RoomRoutes.roomOf, goes live and ends), the anchor's paid plays (iumobile/apis/index.php
 * get_room_wan, room_wan_edit, room_wan_del) and live time. Kept on the users: "live_log"
 * [{start, end}] (epoch seconds), "wans" (the paid plays), "ticket" (points received).
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import static api.PersonalRoutes.str;

class AnchorRoutes {
    private final ApiServer s;
    private final JsonObject seed;

    private AnchorRoutes(ApiServer s) throws IOException {
        this.s = s;
        seed = s.readSeed("seed_anchor.json");
    }

    static void register(ApiServer s) throws IOException {
        AnchorRoutes g = new AnchorRoutes(s);
        long now = RankRoutes.now();
        for (JsonElement e : g.seed.getAsJsonArray("live_log")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject show = new JsonObject();
            show.addProperty("start", now - l.get("ago").getAsLong());
            show.addProperty("end", now - l.get("ago").getAsLong() + l.get("duration").getAsLong());
            RankRoutes.list(s.users().get(l.get("userid").getAsString()), "live_log").add(show);
        }
        for (JsonObject u : s.users().values()) {
            if (!u.has("push_video_add")) {
                u.addProperty("push_video_add", "rtmp://localhost/live/" + u.get("usernumber").getAsString());
            }
        }
        s.route("w11/live/tag/list", r -> ApiServer.ok("data", g.seed.getAsJsonArray("tags")));
        s.route("w11/game/list", g::games);
        s.route("game/select_game0915/", g::startPage);
        s.route("w11/live/start", r -> g.signedIn(r, u -> g.start(u, r)));
        s.route("w11/live/stop", r -> g.signedIn(r, g::stop));
        s.route("w11/live/paymode", r -> g.signedIn(r, u -> g.payMode(u, r)));
        s.route("iumobile/apis/index.php?action=get_room_wan", r -> g.signedIn(r, u -> ApiServer.ok("data", RankRoutes.list(u, "wans"))));
        s.route("iumobile/apis/index.php?action=room_wan_edit", r -> g.signedIn(r, u -> g.editWan(u, r)));
        s.route("iumobile/apis/index.php?action=room_wan_del", r -> g.signedIn(r, u -> g.deleteWan(u, r)));
        s.route("w11/total_time_today", r -> g.signedIn(r, u -> g.liveTime(u, midnight(Calendar.getInstance()), now())));
        s.route("w11/live_time_all", r -> g.signedIn(r, u -> g.liveTime(u, 0, now())));
        s.route("w11/live_anytime", r -> g.signedIn(r, u -> g.liveTimeBetween(u, r)));
    }

    private static long now() {
        return RankRoutes.now();
    }

    private Object signedIn(ApiServer.Request r, java.util.function.Function<JsonObject, Object> answer) {
        JsonObject u = s.userOf(r);
        return u == null ? ApiServer.fail("401", "Please log in") : answer.apply(u);
    }

    /** w11/game/list: the games; with datatype=room, those played live, each with its most watched room and audience. */
    private Object games(ApiServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject().deepCopy();
            game.addProperty("icon", r.base + "files/" + str(game, "icon"));
            game.addProperty("imgbig", r.base + "files/" + str(game, "imgbig"));
            if (!"room".equals(r.param("datatype"))) {
                out.add(game);
                continue;
            }
            JsonObject room = null;
            for (JsonObject x : s.rooms().values()) {
                if (isLive(x) && str(game, "gameid").equals(str(x, "gameid"))
                        && (room == null || x.get("people").getAsInt() > room.get("people").getAsInt())) {
                    room = x;
                }
            }
            if (room != null) {
                game.addProperty("roomnumber", str(room, "haoma"));
                game.addProperty("online", room.get("people").getAsInt());
                out.add(game);
            }
        }
        return ApiServer.ok("data", out);
    }

    private static boolean isLive(JsonObject room) {
        return "1".equals(str(room, "live"));
    }

    /** The user's room while she is live, else null. */
    private JsonObject show(JsonObject u) {
        JsonObject room = s.rooms().get(str(u, "usernumber"));
        return room != null && isLive(room) ? room : null;
    }

    /** The web start page: a link per game (a game room, no password), a plain live room, close. */
    private Object startPage(ApiServer.Request r) {
        StringBuilder html = new StringBuilder("<html><body><p>" + r.param("locationName") + "</p><ul>");
        for (JsonElement e : seed.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject();
            html.append("<li><a href=\"jscall_createGameRoom_").append(str(game, "gameid")).append("_0\">")
                    .append(str(game, "name")).append("</a></li>");
        }
        return html.append("</ul><a href=\"jscall_createLiveRoom\">Live</a> <a href=\"jscall_close\">Close</a></body></html>").toString();
    }

    /**
     * w11/live/start: the anchor's room (numbered by the user number) goes live with the show's
     * title, tag, game, pay mode and city; its password is the roompwd the app sends ("0": none).
     */
    private Object start(JsonObject u, ApiServer.Request r) {
        if ("1".equals(str(u, "is_no_play"))) {
            return ApiServer.fail("201", "You are not allowed to go live");
        }
        JsonObject room = RoomRoutes.current.roomOf(u);
        room.addProperty("title", r.param("title"));
        room.addProperty("tagid", r.param("tagid"));
        room.addProperty("gameid", r.param("gameid"));
        room.addProperty("pwd", "0".equals(r.param("roompwd")) ? "" : r.param("roompwd"));
        room.addProperty("paymode", "1".equals(r.param("ispaymode")) ? "1" : "0");
        room.addProperty("location", r.param("cityname"));
        room.addProperty("start", now());
        room.remove("end");
        room.addProperty("live", "1");
        JsonObject o = totals(u);
        o.addProperty("showid", str(u, "usernumber"));
        o.addProperty("msg", r.param("title"));
        o.addProperty("roompwd", r.param("roompwd"));
        return o;
    }

    /** The user's points received and fans, as the anchor's totals. */
    private JsonObject totals(JsonObject u) {
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("totalpoint", str(u, "ticket").isEmpty() ? "0" : str(u, "ticket"));
        o.addProperty("fans_num", String.valueOf(AccountRoutes.fans(s, str(u, "userid"))));
        return o;
    }

    /** w11/live/stop: the show ends and its time is logged. */
    private Object stop(JsonObject u) {
        JsonObject room = show(u);
        if (room != null) {
            room.addProperty("live", "0");
            room.addProperty("end", now());
            JsonObject show = new JsonObject();
            show.addProperty("start", room.get("start").getAsLong());
            show.addProperty("end", now());
            RankRoutes.list(u, "live_log").add(show);
        }
        return totals(u);
    }

    private Object payMode(JsonObject u, ApiServer.Request r) {
        JsonObject room = show(u);
        if (room == null) {
            return ApiServer.fail("404", "You are not live");
        }
        room.addProperty("paymode", "1".equals(r.param("ispaymode")) ? "1" : "0");
        return ApiServer.ok(null, null);
    }

    /** room_wan_edit: a new paid play, or (with its id in "userid", as the app sends it) a changed one. */
    private Object editWan(JsonObject u, ApiServer.Request r) {
        if (r.param("title").isEmpty() || !r.param("money").matches("\\d+")) {
            return ApiServer.fail("400", "Please give a name and a price");
        }
        JsonObject wan = find(u, r.param("userid"));
        if (wan == null) {
            if (!r.param("userid").isEmpty()) {
                return ApiServer.fail("404", "No such play");
            }
            wan = new JsonObject();
            wan.addProperty("id", UUID.randomUUID().toString().substring(0, 8));
            RankRoutes.list(u, "wans").add(wan);
        }
        wan.addProperty("title", r.param("title"));
        wan.addProperty("introduce", r.param("introduce"));
        wan.addProperty("money", r.param("money"));
        return ApiServer.ok(null, null);
    }

    private Object deleteWan(JsonObject u, ApiServer.Request r) {
        JsonObject wan = find(u, r.param("userid"));
        if (wan == null) {
            return ApiServer.fail("404", "No such play");
        }
        u.getAsJsonArray("wans").remove(wan);
        return ApiServer.ok(null, null);
    }

    private static JsonObject find(JsonObject u, String id) {
        for (JsonElement e : RankRoutes.list(u, "wans")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Seconds the user was live in [from, to), the show on now counted up to now. */
    private long seconds(JsonObject u, long from, long to) {
        JsonObject room = show(u);
        long total = 0;
        for (JsonElement e : RankRoutes.list(u, "live_log")) {
            JsonObject l = e.getAsJsonObject();
            total += Math.max(0, Math.min(to, l.get("end").getAsLong()) - Math.max(from, l.get("start").getAsLong()));
        }
        if (room != null) {
            total += Math.max(0, Math.min(to, now()) - Math.max(from, room.get("start").getAsLong()));
        }
        return total;
    }

    private static JsonObject timeItem(JsonObject u, long seconds) {
        JsonObject item = new JsonObject();
        item.addProperty("userid", str(u, "userid"));
        item.addProperty("roomnumber", str(u, "usernumber"));
        item.addProperty("total_time", String.valueOf(seconds));
        item.addProperty("isphone", "1");
        return item;
    }

    private Object liveTime(JsonObject u, long from, long to) {
        JsonArray data = new JsonArray();
        data.add(timeItem(u, seconds(u, from, to)));
        return ApiServer.ok("data", data);
    }

    /** w11/live_anytime: live time from the day begin to the day end (yyyy-MM-dd), both whole. */
    private Object liveTimeBetween(JsonObject u, ApiServer.Request r) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long from = day.parse(r.param("begin")).getTime() / 1000;
            long to = day.parse(r.param("end")).getTime() / 1000 + 86400;
            return ApiServer.ok("data", timeItem(u, seconds(u, from, to)));
        } catch (ParseException e) {
            return ApiServer.fail("400", "Wrong date");
        }
    }

    private static long midnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
