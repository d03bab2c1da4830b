/*
 * Part of the API server stand-in: the account and user routes (login, registration, SMS codes,
 * password, the signed-in user, settings, binding, blacklist, feedback and help pages, follows and
 * fans, search, identity verification, shares). An SMS code is printed to the log instead of sent.
 * Seed data: the users of seed.json and seed_account.json beside it.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import static api.PersonalRoutes.str;
import static api.RankRoutes.list;

public class AccountRoutes {
    private static AccountRoutes current;
    private final ApiServer s;
    private final JsonObject seed;
    private final Map<String, String> codes = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Map<String, Map<String, String>> verifications = new HashMap<>();
    private final Random random = new Random();

    private AccountRoutes(ApiServer s) {
        this.s = s;
        try {
            seed = s.readSeed("seed_account.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last SMS code sent to a mobile number (what the user reads on the phone), or null. */
    public static String sms(String mobile) {
        return current.codes.get(mobile);
    }

    /** The verification a user last sent (field name to value; photos by file name), or null. */
    public static Map<String, String> verification(String userid) {
        return current.verifications.get(userid);
    }

    static void register(ApiServer s) {
        AccountRoutes a = current = new AccountRoutes(s);
        s.route("w11/users_login", a::login);
        s.route("w11/users_code", a::sendCode);
        s.route("w11/users/code", a::sendCode);
        s.route("w11/users_oauth", a::oauth);
        s.route("w11/users/reset-pwd", a::resetPwd);
        s.route("w11/users", r -> a.signedIn(r, u -> a.answer(a.view(u, u))));
        s.route("w11/users/detail/", a::detail);
        s.route("w11/users/bind", r -> a.signedIn(r, u -> a.bind(r, u)));
        s.route("w11/user/switch/push", r -> a.signedIn(r, u -> a.push(r, u)));
        s.route("w11/blacklist/list", r -> a.signedIn(r, u -> a.blacklist(r, u)));
        s.route("w11/blacklist/add/", r -> a.signedIn(r, u -> a.blacklistAdd(r, u)));
        s.route("w11/blacklist/delete/", r -> a.signedIn(r, u -> a.blacklistDelete(r, u)));
        s.route("w11/follow/", r -> a.signedIn(r, u -> a.follow(r, u)));
        s.route("w11/unfollow/", r -> a.signedIn(r, u -> a.unfollow(r, u)));
        s.route("w11/report/person/", r -> a.signedIn(r, u -> a.report(r, u)));
        s.route("w11/fans", r -> a.signedIn(r, u -> a.fans(r, u)));
        s.route("w11/follows", r -> a.signedIn(r, u -> a.followList(r, u)));
        s.route("w11/search", a::search);
        s.route("w11/search-friend", r -> a.signedIn(r, u -> a.searchFriend(r, u)));
        s.route("w11/filter", a::filter);
        s.route("w11/userVerify", r -> a.signedIn(r, u -> a.verify(r, u)));
        s.route("w11/beibeiVerify", r -> a.signedIn(r, u -> a.talentVerify(r, u)));
        s.route("ajax/get_all_agent.php", a::agents);
        s.route("w11/share/success", a::shared);
        s.route("w11/help/list", r -> {
            JsonObject o = ApiServer.ok("cate", a.seed.getAsJsonObject("help").get("cate"));
            o.add("data", a.seed.getAsJsonObject("help").get("data"));
            return o;
        });
        s.route("w11/about_page_list", a::aboutList);
        s.route("iumobile_beibei/apis/help_page.php", a::helpPage);
        s.route("zww/help.php", a::helpHtml);
        s.route("zww/feedback.php", a::feedbackHtml);
    }

    // ---- users

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The user of the request's token (Authorization header, or the token parameter of a web page). */
    private JsonObject me(ApiServer.Request r) {
        JsonObject u = s.userOf(r);
        String id = u != null ? null : s.tokens.get(r.param("token"));
        return id == null ? u : s.users().get(id);
    }

    private Object signedIn(ApiServer.Request r, java.util.function.Function<JsonObject, Object> then) {
        JsonObject u = me(r);
        return u == null ? ApiServer.fail("401", "Please log in first") : then.apply(u);
    }

    private JsonObject find(Predicate<JsonObject> p) {
        for (JsonObject u : s.users().values()) {
            if (p.test(u)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject byMobile(String mobile) {
        return mobile.isEmpty() ? null : find(u -> mobile.equals(str(u, "mobile")));
    }

    private JsonObject byOauth(String type, String uid) {
        return find(u -> oauthOf(u, type) != null && uid.equals(str(oauthOf(u, type), "external_uid")));
    }

    private static JsonObject oauthOf(JsonObject u, String type) {
        if (u.has("oauths")) {
            for (JsonElement e : u.getAsJsonArray("oauths")) {
                if (type.equals(str(e.getAsJsonObject(), "type"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void setOauth(JsonObject u, String type, String uid, String name, String force) {
        if (!u.has("oauths")) {
            u.add("oauths", new JsonArray());
        }
        u.getAsJsonArray("oauths").remove(oauthOf(u, type));
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("external_uid", uid);
        o.addProperty("external_name", name);
        o.addProperty("force", force);
        u.getAsJsonArray("oauths").add(o);
    }

    private JsonObject newUser(String nickname) {
        int id = 10001;
        for (String k : s.users().keySet()) {
            id = Math.max(id, Integer.parseInt(k) + 1);
        }
        JsonObject u = seed.getAsJsonObject("new_user").deepCopy();
        u.addProperty("userid", String.valueOf(id));
        u.addProperty("usernumber", String.valueOf(id));
        u.addProperty("nickname", nickname.isEmpty() ? "User" + id : nickname);
        u.addProperty("reg_time", now());
        s.users().put(String.valueOf(id), u);
        return u;
    }

    private boolean follows(String fan, String target) {
        return follows(s.users().get(fan), target);
    }

    /** Whether the user follows target (by the user's "follows"); other route groups ask here. */
    static boolean follows(JsonObject fan, String target) {
        return fan != null && fan.has("follows") && fan.getAsJsonArray("follows").contains(new JsonPrimitive(target));
    }

    /** How many users follow the user id. */
    static long fans(ApiServer s, String id) {
        return s.users().values().stream().filter(u -> follows(u, id)).count();
    }

    /** A user as others see it (the password left out), with counts and the viewer's follow state. */
    private JsonObject view(JsonObject u, JsonObject viewer) {
        JsonObject v = u.deepCopy();
        String id = str(u, "userid");
        v.remove("pwd");
        v.remove("follows");
        v.remove("blacklist");
        v.remove("notices");
        v.addProperty("haoma", str(u, "usernumber"));
        v.addProperty("fans_num", String.valueOf(fans(s, id)));
        v.addProperty("follow_num", String.valueOf(list(u, "follows").size()));
        v.addProperty("is_follow", viewer != null && follows(str(viewer, "userid"), id) ? "1" : "0");
        JsonObject sw = new JsonObject();
        sw.addProperty("push_on", u.has("push_on") ? str(u, "push_on") : "1");
        v.add("switchs", sw);
        JsonArray oauths = new JsonArray();
        if (!str(u, "mobile").isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("type", "1");
            m.addProperty("external_uid", str(u, "mobile"));
            m.addProperty("external_name", str(u, "mobile"));
            m.addProperty("force", "0");
            oauths.add(m);
        }
        if (u.has("oauths")) {
            oauths.addAll(u.getAsJsonArray("oauths"));
        }
        v.add("oauths", oauths);
        return v;
    }

    private static JsonObject answer(JsonObject fields) {
        JsonObject o = ApiServer.ok(null, null);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonObject okMsg(String msg) {
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("api_msg", msg);
        return o;
    }

    /** The page asked for (zero-based "page", "num" per page) of a list. */
    private static JsonArray page(List<JsonObject> all, ApiServer.Request r) {
        int num = r.param("num").isEmpty() ? 15 : Integer.parseInt(r.param("num"));
        int from = (r.param("page").isEmpty() ? 0 : Integer.parseInt(r.param("page"))) * num;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + num); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // ---- login, registration, codes, password

    private JsonObject signIn(JsonObject u, boolean registered) {
        JsonObject o = ApiServer.ok("user", view(u, u));
        o.addProperty("userid", str(u, "userid"));
        o.addProperty("token", s.newToken(str(u, "userid")));
        o.addProperty("is_reg", registered ? "true" : "false");
        return o;
    }

    private Object login(ApiServer.Request r) {
        JsonObject u = byMobile(r.param("username"));
        if (u == null) {
            return ApiServer.fail("201", "This mobile number is not registered");
        }
        if (!r.param("password").equals(str(u, "pwd"))) {
            return ApiServer.fail("201", "Wrong password");
        }
        return signIn(u, false);
    }

    private Object sendCode(ApiServer.Request r) {
        String mobile = r.param("mobile");
        if (mobile.isEmpty()) {
            return ApiServer.fail("201", "Please enter the mobile number");
        }
        if ("reg".equals(r.param("from")) && byMobile(mobile) != null) {
            return ApiServer.fail("201", "This mobile number is already registered");
        }
        if ("findpwd".equals(r.param("from")) && byMobile(mobile) == null) {
            return ApiServer.fail("201", "This mobile number is not registered");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": your code is " + code);
        return okMsg("The code has been sent");
    }

    /** Checks the code last sent to a mobile; a used code is gone. */
    private boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
    }

    private Object oauth(ApiServer.Request r) {
        String type = r.param("type"), uid = r.param("external_uid");
        if ("1".equals(type)) {
            if (byMobile(uid) != null) {
                return ApiServer.fail("201", "This mobile number is already registered");
            }
            if (!codes.containsKey(uid)) {
                return ApiServer.fail("201", "Please get a verification code first");
            }
            if (r.param("password").isEmpty()) {
                return ApiServer.fail("201", "Please enter a password");
            }
            if (!codeOk(uid, r.param("token"))) {
                return ApiServer.fail("201", "Wrong verification code");
            }
            JsonObject u = newUser("");
            u.addProperty("mobile", uid);
            u.addProperty("pwd", r.param("password"));
            return signIn(u, true);
        }
        if (!type.matches("[234]")) {
            return ApiServer.fail("201", "Unknown sign-in type");
        }
        if (uid.isEmpty()) {
            return ApiServer.fail("201", "The sign-in was not authorized");
        }
        JsonObject u = byOauth(type, uid);
        boolean registered = u == null;
        if (registered) {
            u = newUser(r.param("external_name"));
            u.addProperty("gender", r.param("gender"));
            u.addProperty("avatar", r.param("avatar"));
            setOauth(u, type, uid, r.param("external_name"), "1");
        }
        return signIn(u, registered);
    }

    private Object resetPwd(ApiServer.Request r) {
        JsonObject u = byMobile(r.param("mobile"));
        if (u == null) {
            return ApiServer.fail("201", "This mobile number is not registered");
        }
        if (r.param("password").isEmpty()) {
            return ApiServer.fail("201", "Please enter a password");
        }
        if (!codeOk(r.param("mobile"), r.param("code"))) {
            return ApiServer.fail("201", "Wrong verification code");
        }
        u.addProperty("pwd", r.param("password"));
        return okMsg("The password has been changed");
    }

    // ---- the signed-in user and settings

    /** w11/users/detail/<id>: the user as the viewer sees it; with roomnumber also as that room sees them. */
    private Object detail(ApiServer.Request r) {
        JsonObject u = s.users().get(r.tail);
        if (u == null) {
            return ApiServer.fail("404", "This user does not exist");
        }
        JsonObject v = view(u, me(r));
        RoomRoutes.current.addRoomView(v, r.param("roomnumber"));
        return answer(v);
    }

    private Object bind(ApiServer.Request r, JsonObject me) {
        String uid = r.param("external_uid");
        if ("1".equals(r.param("type"))) {
            JsonObject other = byMobile(uid);
            if (other != null && other != me) {
                return ApiServer.fail("201", "This mobile number is bound to another account");
            }
            if (!codeOk(uid, r.param("token"))) {
                return ApiServer.fail("201", "Wrong verification code");
            }
            me.addProperty("mobile", uid);
        } else if ("4".equals(r.param("type")) && !uid.isEmpty()) {
            JsonObject other = byOauth("4", uid);
            if (other != null && other != me) {
                return ApiServer.fail("201", "This WeChat account is bound to another account");
            }
            setOauth(me, "4", uid, r.param("external_name"), "0");
        } else {
            return ApiServer.fail("201", "Unknown binding type");
        }
        JsonObject o = ApiServer.ok("data", view(me, me));
        o.addProperty("api_msg", "Bound");
        return o;
    }

    private Object push(ApiServer.Request r, JsonObject me) {
        if (!r.param("on_off").matches("[01]")) {
            return ApiServer.fail("201", "on_off must be 0 or 1");
        }
        me.addProperty("push_on", r.param("on_off"));
        return okMsg("1".equals(r.param("on_off")) ? "Push is on" : "Push is off");
    }

    // ---- blacklist, follows, reports

    private Object blacklist(ApiServer.Request r, JsonObject me) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray blocked = list(me, "blacklist");
        for (int i = blocked.size() - 1; i >= 0; i--) {
            JsonObject target = s.users().get(blocked.get(i).getAsString());
            if (target != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(target, "userid"));
                item.addProperty("user_id", str(me, "userid"));
                item.add("target", view(target, me));
                items.add(item);
            }
        }
        return ApiServer.ok("data", page(items, r));
    }

    /** Null when the tail names another existing user, else the refusal. */
    private Object refuseTarget(ApiServer.Request r, JsonObject me, String selfMsg) {
        if (r.tail.equals(str(me, "userid"))) {
            return ApiServer.fail("201", selfMsg);
        }
        return s.users().containsKey(r.tail) ? null : ApiServer.fail("404", "This user does not exist");
    }

    private Object blacklistAdd(ApiServer.Request r, JsonObject me) {
        Object refused = refuseTarget(r, me, "You cannot blacklist yourself");
        if (refused != null) {
            return refused;
        }
        if (list(me, "blacklist").contains(new JsonPrimitive(r.tail))) {
            return ApiServer.fail("201", "This user is already in your blacklist");
        }
        list(me, "blacklist").add(r.tail);
        return okMsg("Added to your blacklist");
    }

    private Object blacklistDelete(ApiServer.Request r, JsonObject me) {
        if (!list(me, "blacklist").remove(new JsonPrimitive(r.tail))) {
            return ApiServer.fail("201", "This user is not in your blacklist");
        }
        return okMsg("Removed from your blacklist");
    }

    private Object follow(ApiServer.Request r, JsonObject me) {
        Object refused = refuseTarget(r, me, "You cannot follow yourself");
        if (refused != null) {
            return refused;
        }
        if (follows(str(me, "userid"), r.tail)) {
            return ApiServer.fail("201", "You already follow this user");
        }
        list(me, "follows").add(r.tail);
        return okMsg("Followed");
    }

    private Object unfollow(ApiServer.Request r, JsonObject me) {
        if (!list(me, "follows").remove(new JsonPrimitive(r.tail))) {
            return ApiServer.fail("201", "You do not follow this user");
        }
        return okMsg("Unfollowed");
    }

    private Object report(ApiServer.Request r, JsonObject me) {
        Object refused = refuseTarget(r, me, "You cannot report yourself");
        if (refused != null) {
            return refused;
        }
        reports.add(new String[]{str(me, "userid"), r.tail, now()});
        return okMsg("Thank you, the report has been received");
    }

    /** Fans of target_id: each item names the fan as "user". */
    private Object fans(ApiServer.Request r, JsonObject me) {
        String target = r.param("target_id").isEmpty() ? str(me, "userid") : r.param("target_id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject fan : users(me, u -> follows(str(u, "userid"), target))) {
            items.add(followItem(str(fan, "userid") + "-" + target, "user", fan));
        }
        return ApiServer.ok("data", page(items, r));
    }

    /** Whom user_id follows, newest first: each item names the followed user as "target". */
    private Object followList(ApiServer.Request r, JsonObject me) {
        String fan = r.param("user_id").isEmpty() ? str(me, "userid") : r.param("user_id");
        JsonArray ids = s.users().containsKey(fan) ? list(s.users().get(fan), "follows") : new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject target = s.users().get(ids.get(i).getAsString());
            if (target != null) {
                items.add(followItem(fan + "-" + str(target, "userid"), "target", view(target, me)));
            }
        }
        return ApiServer.ok("data", page(items, r));
    }

    private static JsonObject followItem(String id, String key, JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.add(key, user);
        return item;
    }

    // ---- search

    private List<JsonObject> users(JsonObject viewer, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        s.users().values().stream().sorted((a, b) -> str(a, "userid").compareTo(str(b, "userid")))
                .filter(p).forEach(u -> out.add(view(u, viewer)));
        return out;
    }

    private static boolean matches(JsonObject u, String key) {
        return str(u, "nickname").toLowerCase().contains(key.toLowerCase()) || str(u, "usernumber").contains(key);
    }

    private Object search(ApiServer.Request r) {
        String key = r.param("condition").trim();
        if (key.isEmpty()) {
            return ApiServer.fail("201", "Please enter a nickname or number");
        }
        return ApiServer.ok("data", page(users(me(r), u -> matches(u, key)), r));
    }

    /** Among the user's fans and follows. */
    private Object searchFriend(ApiServer.Request r, JsonObject me) {
        String key = r.param("condition").trim(), id = str(me, "userid");
        return ApiServer.ok("data", page(users(me, u -> !key.isEmpty() && matches(u, key)
                && (follows(id, str(u, "userid")) || follows(str(u, "userid"), id))), r));
    }

    /** Filter search: gender ("1" boys, "0" girls), age range 1..5, constellation, city. */
    private Object filter(ApiServer.Request r) {
        int[][] ages = {{0, 200}, {18, 20}, {20, 24}, {24, 28}, {28, 35}, {35, 200}};
        int range = r.param("age_type").matches("[1-5]") ? Integer.parseInt(r.param("age_type")) : 0;
        JsonObject me = me(r);
        return ApiServer.ok("data", page(users(me, u -> {
            int age = str(u, "age").matches("\\d+") ? Integer.parseInt(str(u, "age")) : -1;
            return u != me
                    && (r.param("gender").isEmpty() || r.param("gender").equals("1") == "1".equals(str(u, "gender")))
                    && (range == 0 || age >= ages[range][0] && age <= ages[range][1])
                    && (r.param("constellation").isEmpty() || r.param("constellation").equals(str(u, "constellation")))
                    && (r.param("city_id").isEmpty() || r.param("city_id").equals(str(u, "city_id")));
        }), r));
    }

    // ---- identity verification, agents, shares

    private Object verify(ApiServer.Request r, JsonObject me) {
        for (String field : new String[]{"name", "phone", "token", "id_card_no", "job_desc", "banktype", "banknumber", "id_hand_pic", "id_pic"}) {
            if (r.param(field).isEmpty()) {
                return ApiServer.fail("201", "Missing " + field);
            }
        }
        if (str(me, "person_verify").matches("[23]")) {
            return ApiServer.fail("201", "Your verification has already been sent");
        }
        if (!codeOk(r.param("phone"), r.param("token"))) {
            return ApiServer.fail("201", "Wrong verification code");
        }
        verifications.put(str(me, "userid"), new HashMap<>(r.params));
        me.addProperty("person_verify", "2");
        return okMsg("Sent, the review takes a few days");
    }

    private Object talentVerify(ApiServer.Request r, JsonObject me) {
        if (r.param("qq").isEmpty() && r.param("weixin").isEmpty() || r.param("phone").isEmpty()) {
            return ApiServer.fail("201", "Please fill in QQ or WeChat and the mobile number");
        }
        if (!"3".equals(str(me, "person_verify"))) {
            return ApiServer.fail("201", "Please pass the anchor verification first");
        }
        if (!codeOk(r.param("phone"), r.param("token"))) {
            return ApiServer.fail("201", "Wrong verification code");
        }
        verifications.put(str(me, "userid") + "/talent", new HashMap<>(r.params));
        me.addProperty("person_verify2", "2");
        return okMsg("Sent, the review takes a few days");
    }

    private Object agents(ApiServer.Request r) {
        JsonArray content = new JsonArray();
        for (JsonObject u : users(null, u -> "1".equals(str(u, "agent")))) {
            JsonObject a = new JsonObject();
            a.addProperty("userid", str(u, "userid"));
            a.addProperty("usernumber", str(u, "usernumber"));
            a.addProperty("nickname", str(u, "nickname"));
            content.add(a);
        }
        JsonObject o = ApiServer.ok("content", content);
        o.addProperty("result", "200");
        return o;
    }

    private Object shared(ApiServer.Request r) {
        JsonObject u = me(r);
        if (u != null) {
            u.addProperty("share_count", String.valueOf((u.has("share_count") ? u.get("share_count").getAsInt() : 0) + 1));
        }
        return okMsg("Thanks for sharing");
    }

    // ---- help, about and feedback pages

    private Object aboutList(ApiServer.Request r) {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("about")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("http_address", r.base + str(a, "http_address"));
            data.add(a);
        }
        return ApiServer.ok("data", data);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Object helpPage(ApiServer.Request r) {
        JsonObject page = seed.getAsJsonObject("pages").getAsJsonObject(r.param("userid"));
        return page == null ? html("Not found", "<p>There is no such page.</p>")
                : html(str(page, "title"), "<p>" + str(page, "text") + "</p>");
    }

    private Object helpHtml(ApiServer.Request r) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : seed.getAsJsonObject("help").getAsJsonArray("data")) {
            b.append("<li><a href=\"").append(r.base).append(str(e.getAsJsonObject(), "url")).append("\">")
                    .append(str(e.getAsJsonObject(), "title")).append("</a></li>");
        }
        return html("Help", b.append("</ul>").toString());
    }

    /** The feedback form; sent with "textarea", it keeps the text and thanks the user. */
    private Object feedbackHtml(ApiServer.Request r) {
        JsonObject u = me(r);
        if (u == null) {
            return html("Feedback", "<p>Please log in first.</p>");
        }
        if (!r.param("textarea").trim().isEmpty()) {
            feedback.add(new String[]{str(u, "userid"), r.param("textarea"), now()});
            return html("Feedback", "<p>Thank you, we have received your feedback.</p>");
        }
        return html("Feedback", "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\""
                + escape(r.param("token")) + "\"><textarea name=\"textarea\"></textarea><button>Send</button></form>");
    }
}
