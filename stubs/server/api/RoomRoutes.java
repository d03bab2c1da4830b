/*
 * Part of the API server stand-in: the live rooms (seed_room.json), kept in the server's one room
 * store (ApiServer.rooms(), by room number) that the live and game lists read and an anchor's
 * start and stop of a show change (roomOf). Entering a room (w11/live/<room>,
 * with its password and pay-per-time rules), gifts and red packets charged to the sender's balance,
 * kicks and chat bans, the gift catalogue, the room's part of user cards, friends, the VIP guest list,
 * nobility and guards bought by balance, paid plays, and anchor impression tags. What happens in a
 * room is sent to its members through the room websocket stand-in (RoomServer) when it runs.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoomRoutes {
    /** The rooms' state since the last reset, which the room websocket (chat bans) and the anchor's show consult. */
    static volatile RoomRoutes current;
    private final ApiServer s;
    private final JsonObject seed;
    private final Map<String, JsonObject> rooms;

    private RoomRoutes(ApiServer s) throws IOException {
        this.s = s;
        seed = s.readSeed("seed_room.json");
        rooms = s.rooms();
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            rooms.put(e.getAsJsonObject().get("haoma").getAsString(), e.getAsJsonObject().deepCopy());
        }
    }

    static void register(ApiServer s) {
        RoomRoutes g;
        try {
            g = new RoomRoutes(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        current = g;
        if (RoomServer.running != null) {
            RoomServer.running.dropAll();
        }
        s.route("w11/live/", g::live);
        s.route("w11/gift/list", r -> ApiServer.ok("data", g.gifts(r)));
        s.route("w11/gift/list2", r -> ApiServer.ok("data", g.gifts(r)));
        s.route("w11/gift/cate", r -> ApiServer.ok("data", g.seed.getAsJsonArray("gift_cates")));
        s.route("w11/friends", g::friends);
        s.route("iumobile/apis/index.php?action=getuserlist", g::userList);
        s.route("iumobile/apis/index.php?action=get_room_wan_room", r -> ApiServer.ok("data", g.room(r.param("roomnumber")).getAsJsonArray("wans")));
        s.route("iumobile/apis/index.php?action=room_wan_apply", g::wanApply);
        s.route("w11/guizhulist", g::guizhuList);
        s.route("ajax/buy_guizhu.php", g::buyGuizhu);
        s.route("w11/vip/guard2", r -> g.guards(false));
        s.route("w11/vip/guard", r -> g.guards(true));
        s.route("ajax/buy_guard.php", g::buyGuard);
        s.route("w11/zhuboyingxiang", g::tags);
        s.route("w11/zhuboyingxiang_set", g::setTags);
    }

    /** The user's room (numbered by her user number), a new one not live yet when she has none. */
    JsonObject roomOf(JsonObject user) {
        return rooms.computeIfAbsent(user.get("usernumber").getAsString(), haoma -> {
            JsonObject room = seed.getAsJsonObject("new_room").deepCopy();
            room.addProperty("haoma", haoma);
            room.addProperty("userid", user.get("userid").getAsString());
            return room;
        });
    }

    private JsonObject me(ApiServer.Request r) {
        JsonObject u = s.userOf(r);
        String id = s.tokens.get(r.param("token"));
        return u != null ? u : id == null ? null : s.users().get(id);
    }

    private JsonObject room(String haoma) {
        JsonObject room = rooms.get(haoma);
        return room == null ? new JsonObject() : room;
    }

    private static List<String> ids(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) ? num(o.get(key).getAsString()) : 0;
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Success with a message for the user. */
    private static JsonObject done(String msg) {
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("api_msg", msg);
        o.addProperty("msg", msg);
        return o;
    }

    /** Takes the amount off the user's balance; false (nothing taken) when it is not enough. */
    private static boolean charge(JsonObject user, long amount) {
        synchronized (user) {
            long balance = num(user, "balance");
            if (amount <= 0 || balance < amount) {
                return false;
            }
            user.addProperty("balance", String.valueOf(balance - amount));
            user.addProperty("total_send_gift", String.valueOf(num(user, "total_send_gift") + amount));
            return true;
        }
    }

    private static JsonObject balanceAnswer(JsonObject user) {
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("balance", user.get("balance").getAsString());
        return o;
    }

    private static JsonObject notEnough() {
        return ApiServer.fail("201", "Not enough coins, please top up");
    }

    boolean isBanned(String haoma, String userid) {
        return ids(room(haoma), "bans").contains(userid);
    }

    private boolean canManage(JsonObject room, JsonObject user) {
        String id = user.get("userid").getAsString();
        return id.equals(room.get("userid").getAsString()) || ids(room, "admins").contains(id);
    }

    private void send(String haoma, String userid, String type, JsonObject data) {
        if (RoomServer.running != null) {
            RoomServer.running.send(haoma, userid, type, data);
        }
    }

    private int viewers(String haoma) {
        return RoomServer.running == null ? 0 : RoomServer.running.inRoom(haoma).size();
    }

    /** w11/live/<room>[/...] and w11/live/<action>/<room>/<userid>. */
    private Object live(ApiServer.Request r) {
        String[] p = r.tail.split("/");
        JsonObject user = me(r);
        if (p.length == 3 && rooms.containsKey(p[1])) {
            return manage(rooms.get(p[1]), user, p[0], p[2]);
        }
        JsonObject room = rooms.get(p[0]);
        if (room == null) {
            return ApiServer.fail("404", "No such room");
        }
        if (p.length == 1) {
            return enter(room, user, r);
        }
        if (user == null) {
            return ApiServer.fail("401", "Please log in");
        }
        String action = r.tail.substring(p[0].length() + 1);
        switch (action) {
            case "gift":
                return gift(room, user, r);
            case "hongbao":
                return hongbao(room, user, r);
            case "paymode":
                return charge(user, num(room, "price")) ? balanceAnswer(user) : notEnough();
            case "ban/kick/list":
                JsonObject o = ApiServer.ok(null, null);
                o.add("bans", usersOf(ids(room, "bans")));
                o.add("kicks", usersOf(ids(room, "kicks")));
                return o;
            default:
                return ApiServer.fail("404", "no such path");
        }
    }

    private JsonArray usersOf(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (s.users().containsKey(id)) {
                list.add(s.users().get(id));
            }
        }
        return list;
    }

    private Object enter(JsonObject room, JsonObject user, ApiServer.Request r) {
        String haoma = room.get("haoma").getAsString();
        if (user != null && ids(room, "kicks").contains(user.get("userid").getAsString())) {
            return ApiServer.fail("203", "You were kicked out of this room");
        }
        String pwd = room.get("pwd").getAsString();
        if (!pwd.isEmpty() && !pwd.equals(r.param("pwd"))) {
            return ApiServer.fail(r.param("pwd").isEmpty() ? "202" : "201", r.param("pwd").isEmpty() ? "This room needs a password" : "Wrong room password");
        }
        JsonObject anchor = s.users().get(room.get("userid").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("roomnumber", haoma);
        data.addProperty("title", room.get("title").getAsString());
        data.addProperty("live", room.get("live").getAsString());
        // no address while the anchor is not pushing; the stream server here is the API host
        data.addProperty("stream", "0".equals(room.has("push") ? room.get("push").getAsString() : "1") ? ""
                : "rtmp://" + r.base.replaceFirst("^http://", "").replaceFirst("/$", "") + "/live/" + haoma);
        data.addProperty("paymode", room.get("paymode").getAsString());
        data.addProperty("price", room.get("price").getAsString());
        data.addProperty("viewers", viewers(haoma));
        data.addProperty("pop_num", String.valueOf(room.get("pop").getAsInt() + viewers(haoma)));
        data.addProperty("guibin_num", String.valueOf(members(haoma, true).size()));
        data.add("admins", room.getAsJsonArray("admins"));
        data.add("anchor", anchor);
        data.addProperty("is_follow", AccountRoutes.follows(user, anchor.get("userid").getAsString()) ? "1" : "0");
        JsonArray advs = new JsonArray();
        for (JsonElement e : room.getAsJsonArray("advs")) {
            JsonObject adv = e.getAsJsonObject().deepCopy();
            adv.addProperty("img", r.base + "files/" + adv.get("img").getAsString());
            adv.addProperty("address", r.base + adv.get("address").getAsString());
            advs.add(adv);
        }
        data.add("advs", advs);
        return ApiServer.ok("data", data);
    }

    /** Users in the room (by the websocket), the VIP guests (nobility) only when asked. */
    private List<JsonObject> members(String haoma, boolean guibin) {
        List<JsonObject> list = new ArrayList<>();
        if (RoomServer.running != null) {
            for (org.java_websocket.WebSocket c : RoomServer.running.inRoom(haoma)) {
                JsonObject u = s.users().get(RoomServer.running.userOf(c));
                if (u != null && !list.contains(u) && (!guibin || num(u, "guizhu") > 0)) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    private Object userList(ApiServer.Request r) {
        List<JsonObject> all = members(r.param("roomnumber"), "1".equals(r.param("guibin")));
        int size = Math.max(1, (int) num(r.param("pagesize"))), page = (int) num(r.param("page"));
        JsonArray users = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            JsonObject u = all.get(i);
            JsonObject ru = new JsonObject();
            for (String k : new String[]{"userid", "nickname", "update_avatar_time", "guizhu"}) {
                ru.addProperty(k, u.has(k) ? u.get(k).getAsString() : "");
            }
            ru.addProperty("richlevel", String.valueOf(RoomServer.level(u)));
            users.add(ru);
        }
        return ApiServer.ok("user", users);
    }

    private JsonArray gifts(ApiServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("icon", r.base + "files/" + g.get("icon").getAsString());
            list.add(g);
        }
        return list;
    }

    private JsonObject gift(String id) {
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A gift to the anchor (or the toid user): charged to the sender, credited to the receiver, shown in the room. */
    private Object gift(JsonObject room, JsonObject user, ApiServer.Request r) {
        JsonObject gift = gift(r.param("giftid"));
        long count = Math.max(1, num(r.param("count")));
        JsonObject to = s.users().get(r.param("toid").isEmpty() ? room.get("userid").getAsString() : r.param("toid"));
        if (gift == null || to == null) {
            return ApiServer.fail("404", "No such gift");
        }
        long amount = gift.get("price").getAsLong() * count;
        if (!charge(user, amount)) {
            return notEnough();
        }
        synchronized (to) {
            to.addProperty("ticket", String.valueOf(num(to, "ticket") + amount));
        }
        JsonObject sgg = new JsonObject();
        sgg.addProperty("fromid", user.get("userid").getAsString());
        sgg.addProperty("fromname", user.get("nickname").getAsString());
        sgg.addProperty("fromlevel", String.valueOf(RoomServer.level(user)));
        sgg.addProperty("toname", to.get("nickname").getAsString());
        sgg.addProperty("giftid", gift.get("id").getAsString());
        sgg.addProperty("giftname", gift.get("name").getAsString());
        sgg.addProperty("giftcount", String.valueOf(count));
        send(room.get("haoma").getAsString(), null, "SGG", sgg);
        return balanceAnswer(user);
    }

    /** A red packet: its total (and the whole-site fee, quanfu=1) charged, announced in the room. */
    private Object hongbao(JsonObject room, JsonObject user, ApiServer.Request r) {
        long total = num(r.param("total"));
        boolean site = "1".equals(r.param("quanfu"));
        long fee = site ? s.seed().getAsJsonObject("config").get("quanfu_hongbao_price").getAsLong() : 0;
        if (total < 10 || num(r.param("count")) < 1) {
            return ApiServer.fail("400", "A red packet holds at least 10 coins");
        }
        if (!charge(user, total + fee)) {
            return notEnough();
        }
        JsonObject sys = new JsonObject();
        sys.addProperty("msg", user.get("nickname").getAsString() + " sent a red packet of " + total + " coins in " + r.param("count")
                + " parts" + (site ? " to the whole site" : "") + ": " + r.param("msg"));
        for (String haoma : site ? rooms.keySet() : Arrays.asList(room.get("haoma").getAsString())) {
            send(haoma, null, "HBF", new JsonObject());
            send(haoma, null, "SYS", sys);
        }
        return balanceAnswer(user);
    }

    /** kickout, unkickout, ban and unban of a user, by the room's anchor or an admin. */
    private Object manage(JsonObject room, JsonObject user, String action, String userid) {
        if (user == null || !canManage(room, user)) {
            return ApiServer.fail("403", "Only the anchor or an admin may do this");
        }
        String list = action.endsWith("kickout") ? "kicks" : "bans";
        JsonArray ids = room.getAsJsonArray(list);
        JsonObject target = s.users().getOrDefault(userid, new JsonObject());
        if (action.equals("kickout") && num(target, "guizhu") >= 2) {
            return ApiServer.fail("403", "Nobles from Baron up cannot be kicked out");
        }
        ids.remove(new JsonPrimitive(userid));
        if (action.equals("kickout") || action.equals("ban")) {
            ids.add(userid);
        }
        if (action.equals("kickout")) {
            // a user without nobility is offered it (nobles are safe from kicks), a noble only told
            JsonObject kick = new JsonObject();
            kick.addProperty("tag", num(target, "guizhu") > 0 ? 0 : 1);
            kick.addProperty("msg", "You were kicked out of the room by " + user.get("nickname").getAsString());
            send(room.get("haoma").getAsString(), userid, "KICKOUT", kick);
        }
        return ApiServer.ok(null, null);
    }

    /** For a user's card in a room (AccountRoutes' w11/users/detail with roomnumber): chat ban, and the anchor's impressions. */
    void addRoomView(JsonObject user, String roomnumber) {
        JsonObject room = rooms.get(roomnumber);
        if (room != null) {
            String id = user.get("userid").getAsString();
            user.addProperty("black_level", isBanned(roomnumber, id) ? "2" : "0");
            if (room.get("userid").getAsString().equals(id)) {
                user.add("yinxiang", anchorTags(room));
            }
        }
    }

    private Object friends(ApiServer.Request r) {
        JsonArray data = new JsonArray();
        JsonObject friends = seed.getAsJsonObject("friends");
        String id = r.param("user_id");
        if (friends.has(id)) {
            for (JsonElement f : friends.getAsJsonArray(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id + "_" + f.getAsString());
                item.add("user", s.users().get(f.getAsString()));
                data.add(item);
            }
        }
        return ApiServer.ok("data", data);
    }

    /** Asks the anchor for one of the room's paid plays: its price is charged, the anchor is told. */
    private Object wanApply(ApiServer.Request r) {
        JsonObject user = me(r);
        JsonObject room = rooms.get(r.param("roomnumber"));
        if (user == null || room == null) {
            return ApiServer.fail("401", "Please log in");
        }
        for (JsonElement e : room.getAsJsonArray("wans")) {
            JsonObject wan = e.getAsJsonObject();
            if (wan.get("id").getAsString().equals(r.param("wanid"))) {
                if (!charge(user, num(wan, "money"))) {
                    return notEnough();
                }
                JsonObject apply = new JsonObject();
                apply.addProperty("avatar", "avatar/" + user.get("userid").getAsString() + ".jpg");
                apply.addProperty("nickname", user.get("nickname").getAsString());
                apply.addProperty("title", wan.get("title").getAsString());
                send(room.get("haoma").getAsString(), room.get("userid").getAsString(), "WANAPPLY", apply);
                return balanceAnswer(user);
            }
        }
        return ApiServer.fail("404", "No such play");
    }

    private JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The nobility ranks; the one the user holds is marked isusing (its renewal price applies). */
    private Object guizhuList(ApiServer.Request r) {
        JsonObject user = me(r);
        JsonArray list = seed.getAsJsonArray("guizhu").deepCopy();
        for (JsonElement e : list) {
            boolean using = user != null && num(user, "guizhu") == e.getAsJsonObject().get("level").getAsLong();
            e.getAsJsonObject().addProperty("isusing", using ? "1" : "0");
        }
        return ApiServer.ok("data", list);
    }

    /** Nobility by balance: the first month's price, or the renewal price for the rank one has. */
    private Object buyGuizhu(ApiServer.Request r) {
        JsonObject user = me(r);
        JsonObject type = byId(seed.getAsJsonArray("guizhu"), r.param("userid"));
        if (user == null || type == null) {
            return ApiServer.fail("400", "Please log in");
        }
        boolean renew = num(user, "guizhu") == type.get("level").getAsLong();
        if (!charge(user, num(type, renew ? "xufei" : "shouyue"))) {
            return notEnough();
        }
        user.addProperty("guizhu", String.valueOf(type.get("level").getAsInt()));
        return done("Nobility opened");
    }

    private Object guards(boolean flat) {
        JsonObject guard = seed.getAsJsonObject("guard");
        JsonObject o = ApiServer.ok(null, null);
        if (flat) {
            JsonArray all = guard.getAsJsonObject("jianxi").getAsJsonArray("data").deepCopy();
            all.addAll(guard.getAsJsonObject("tianshi").getAsJsonArray("data"));
            o.add("data", all);
        } else {
            o.add("jianxi", guard.get("jianxi"));
            o.add("tianshi", guard.get("tianshi"));
        }
        return o;
    }

    /** A guard of the anchor by balance: the item's price charged, the guard kept on the user. */
    private Object buyGuard(ApiServer.Request r) {
        JsonObject user = me(r);
        JsonObject guard = seed.getAsJsonObject("guard");
        JsonObject item = byId(guard.getAsJsonObject("jianxi").getAsJsonArray("data"), r.param("type"));
        String kind = "jianxi";
        if (item == null) {
            item = byId(guard.getAsJsonObject("tianshi").getAsJsonArray("data"), r.param("type"));
            kind = "tianshi";
        }
        if (user == null || item == null || !s.users().containsKey(r.param("guard_userid"))) {
            return ApiServer.fail("400", "No such guard");
        }
        if (!charge(user, num(item, "price"))) {
            return notEnough();
        }
        user.addProperty("guard_" + r.param("guard_userid"), kind);
        return done("You now guard " + s.users().get(r.param("guard_userid")).get("nickname").getAsString());
    }

    /** The anchor's impression tags: the three chosen most often by the viewers. */
    private JsonArray anchorTags(JsonObject room) {
        Map<String, Integer> votes = new ConcurrentHashMap<>();
        room.getAsJsonObject("yinxiang").entrySet().forEach(e -> e.getValue().getAsJsonArray()
                .forEach(id -> votes.merge(id.getAsString(), 1, Integer::sum)));
        JsonArray tags = new JsonArray();
        votes.entrySet().stream().sorted((a, b) -> a.getValue().equals(b.getValue())
                ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue()).limit(3).forEach(v -> {
            JsonObject tag = byId(seed.getAsJsonArray("yinxiang"), v.getKey()).deepCopy();
            tag.addProperty("id", Integer.parseInt(v.getKey()));
            tags.add(tag);
        });
        return tags;
    }

    private Object tags(ApiServer.Request r) {
        JsonObject user = me(r);
        JsonObject room = rooms.get(r.param("roomnumber"));
        if (user == null || room == null) {
            return ApiServer.fail("400", "Please log in");
        }
        List<String> mine = ids(room.getAsJsonObject("yinxiang"), user.get("userid").getAsString());
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("yinxiang")) {
            JsonObject tag = e.getAsJsonObject().deepCopy();
            tag.addProperty("ischoose", mine.contains(tag.get("id").getAsString()) ? "1" : "0");
            data.add(tag);
        }
        return ApiServer.ok("data", data);
    }

    private Object setTags(ApiServer.Request r) {
        JsonObject user = me(r);
        JsonObject room = rooms.get(r.param("roomnumber"));
        if (user == null || room == null) {
            return ApiServer.fail("400", "Please log in");
        }
        JsonArray chosen = new JsonArray();
        for (String id : r.param("yinxiang").split(",")) {
            if (byId(seed.getAsJsonArray("yinxiang"), id.trim()) != null) {
                chosen.add(id.trim());
            }
        }
        if (chosen.size() > 3) {
            return ApiServer.fail("400", "Choose at most three impressions");
        }
        room.getAsJsonObject("yinxiang").add(user.get("userid").getAsString(), chosen);
        return done("Impressions saved");
    }
}
