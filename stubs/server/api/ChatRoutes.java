/*
 * Part of the API server stand-in: the message centre's paths (notices, system notices, chat file
 * uploads) and the token check of the XMPP stand-in (stubs/xmpp); chat partners' profiles are
 * AccountRoutes' w11/users/detail/<id>.
 * Notices live on the user (users().get(id) "notices"), where other route groups add them.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class ChatRoutes {
    private final ApiServer s;
    private final JsonArray system;

    private ChatRoutes(ApiServer s) throws IOException {
        this.s = s;
        system = s.readSeed("seed_chat.json").getAsJsonArray("system_notices");
    }

    static void register(ApiServer s) throws IOException {
        ChatRoutes c = new ChatRoutes(s);
        s.route("xmpp/auth", c::xmppAuth);
        s.route("iumobile/apis/index.php?action=message_upload", c::apis);
        s.route("w11/notice/num", c::noticeNum);
        s.route("w11/notice/list", c::noticeList);
        s.route("w11/system/notice", c::systemNotices);
        for (JsonElement e : c.system) {
            JsonObject n = e.getAsJsonObject();
            s.route("w11/system/notice/" + n.get("id").getAsString(), r -> ApiServer.ok("data", n));
        }
    }

    /** What others may see of a user. */
    static JsonObject profile(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("pwd");
        o.remove("mobile");
        o.remove("notices");
        return o;
    }

    /** Adds a notice for a user (type 1 follow, 2 comment, 3 like), unread until the list is read. */
    static void addNotice(JsonObject user, JsonObject notice) {
        if (!user.has("notices")) {
            user.add("notices", new JsonArray());
        }
        JsonArray notices = user.getAsJsonArray("notices");
        notice.addProperty("id", String.valueOf(notices.size() + 1));
        notice.addProperty("created_at", System.currentTimeMillis() / 1000);
        notice.addProperty("read", false);
        notices.add(notice);
    }

    /** prosody asks whether a user exists, or (with the token as Authorization) whether it is theirs. */
    private Object xmppAuth(ApiServer.Request r) {
        if (!s.users().containsKey(r.param("user"))) {
            return ApiServer.fail("404", "no such user");
        }
        if (r.headers.containsKey("authorization")) {
            JsonObject user = s.userOf(r);
            if (user == null || !r.param("user").equals(user.get("userid").getAsString())) {
                return ApiServer.fail("401", "wrong token");
            }
        }
        return ApiServer.ok(null, null);
    }

    /** iumobile/apis/index.php?action=message_upload: a chat picture or voice (file parts keep only their names). */
    private Object apis(ApiServer.Request r) {
        String name = r.param("file");
        if (!s.tokens.containsKey(r.param("token"))) {
            return ApiServer.fail("401", "not signed in");
        }
        if (name.isEmpty()) {
            return ApiServer.fail("400", "no file");
        }
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("file", name);
        o.addProperty("url", r.base + "files/" + (name.matches("(?i).*\\.(jpe?g|png|gif)$") ? "upload.png" : name));
        o.addProperty("http_address", o.get("url").getAsString());
        return o;
    }

    private Object noticeNum(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return ApiServer.fail("401", "not signed in");
        }
        int unread = 0;
        for (JsonElement e : notices(user)) {
            unread += e.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        return ApiServer.ok("data", String.valueOf(unread));
    }

    /** Newest first, a page of num; reading the list marks the notices read. */
    private Object noticeList(ApiServer.Request r) {
        JsonObject user = s.userOf(r);
        if (user == null) {
            return ApiServer.fail("401", "not signed in");
        }
        JsonArray all = new JsonArray();
        JsonArray notices = notices(user);
        for (int i = notices.size() - 1; i >= 0; i--) {
            notices.get(i).getAsJsonObject().addProperty("read", true);
            all.add(notices.get(i));
        }
        return ApiServer.ok("data", page(all, r));
    }

    /** Newest first, a page of num. */
    private Object systemNotices(ApiServer.Request r) {
        JsonArray all = new JsonArray();
        for (int i = system.size() - 1; i >= 0; i--) {
            JsonObject n = system.get(i).getAsJsonObject().deepCopy();
            n.addProperty("http_address", r.base + "w11/system/notice/" + n.get("id").getAsString());
            all.add(n);
        }
        return ApiServer.ok("data", page(all, r));
    }

    private static JsonArray notices(JsonObject user) {
        return user.has("notices") ? user.getAsJsonArray("notices") : new JsonArray();
    }

    /** Items of the zero-based page "page" of "num" (default 15). */
    static JsonArray page(JsonArray all, ApiServer.Request r) {
        int num = r.param("num").isEmpty() ? 15 : Integer.parseInt(r.param("num"));
        int from = (r.param("page").isEmpty() ? 0 : Integer.parseInt(r.param("page"))) * num;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + num); i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
