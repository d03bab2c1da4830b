/*
 * Part of the API server stand-in: the claw-machine web pages the app shows in its web views
 * (zww/room.php, a machine's game page; zww/agent.php, the agent page; zww/task.php, the task centre; the help.php and
 * feedback.php they link are AccountRoutes'). Plain HTML computed from the machine and the user of
 * the token parameter; the pages call the app through the zwwapp bridge and the jscallnative_* links
 * it intercepts, and define the callbacks the app calls back (pay_success_callback,
 * share_success_callback, videoadv_success_callback).
 */
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClawRoutes {
    private final ApiServer s;
    private final JsonObject seed;

    private ClawRoutes(ApiServer s) throws IOException {
        this.s = s;
        this.seed = s.readSeed("seed_claw.json");
    }

    static void register(ApiServer s) {
        ClawRoutes c;
        try {
            c = new ClawRoutes(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route("zww/room.php", c::room);
        s.route("zww/agent.php", c::agent);
        s.route("zww/task.php", c::task);
    }

    private JsonObject userOfToken(ApiServer.Request r) {
        String id = s.tokens.get(r.param("token"));
        return id == null ? null : s.users().get(id);
    }

    /** A machine of the home list (HomeRoutes; a group has device_id 0), or with next the machine after it there. */
    private JsonObject machine(String id, boolean next) {
        List<JsonObject> machines = new ArrayList<>();
        for (JsonElement e : s.home.machines()) {
            if (!"0".equals(e.getAsJsonObject().get("device_id").getAsString())) {
                machines.add(e.getAsJsonObject());
            }
        }
        for (int i = 0; i < machines.size(); i++) {
            if (machines.get(i).get("id").getAsString().equals(id)) {
                return machines.get(next ? (i + 1) % machines.size() : i);
            }
        }
        return null;
    }

    /** A machine's game page; a guest (no valid token) is asked to log in and gets no game buttons. */
    private Object room(ApiServer.Request r) {
        JsonObject m = machine(r.param("id"), false);
        if (m == null) {
            return page("No such machine", "<p id=\"error\">This machine is not available.</p><a href=\"/zww/\">Back</a>");
        }
        JsonObject user = userOfToken(r);
        StringBuilder b = new StringBuilder("<p id=\"price\">" + m.get("price").getAsString() + " coins a play</p>");
        if (user == null) {
            b.append("<p id=\"user\">Please log in to play.</p>");
        } else {
            String secret = UUID.randomUUID().toString().replace("-", "");
            b.append("<p id=\"user\">").append(user.get("nickname").getAsString()).append(": ")
                    .append(user.get("balance").getAsString()).append(" coins</p>")
                    .append("<button id=\"play\" onclick=\"zwwapp.jsCallNativePlayBtn()\">Play</button>")
                    .append("<button id=\"video\" onclick=\"zwwapp.jsCallNativePlayVideoAdv('").append(secret)
                    .append("')\">Watch a video for a free play</button>");
            b.append("<button id=\"pk\" onclick=\"zwwapp.jsCallNativePkShare('").append(r.base).append("zww/room.php?id=")
                    .append(m.get("id").getAsString()).append("')\">PK share</button>");
        }
        b.append(links("jscallnative_music_on", "Music on", "jscallnative_music_off", "Music off",
                "jscallnative_btn_play", "Click", "jscallnative_pay", "Top up", "jscallnative_roomshare", "Share",
                "jscallnative_openurl_" + r.base + "zww/room.php?id=" + machine(m.get("id").getAsString(), true).get("id").getAsString()
                        + "&token=" + r.param("token"), "Next machine",
                "jscallnative_type_0", "Post a picture", "jscallnative_type_1", "Record a video",
                "jscallnative_type_2", "Start a show", "jscallnative_type_3_1", "A post", "mydolls.php", "My dolls"));
        b.append(links("feedback.php", "Feedback", "help.php", "Help", "/zww/", "Back"));
        b.append("<script>function pay_success_callback(){location.reload();}"
                + "function share_success_callback(){document.getElementById('user').innerHTML+=' (shared)';}"
                + "function videoadv_success_callback(s){location.reload();}</script>");
        return page(m.get("name").getAsString(), b.toString());
    }

    /** The agent page: the user's invite code and the agent fee, paid through the app (jscallnative_pay). */
    private Object agent(ApiServer.Request r) {
        JsonObject user = userOfToken(r);
        if (user == null) {
            return page("Agent", "<p id=\"user\">Please log in first.</p>");
        }
        boolean agent = user.has("agent") && "1".equals(user.get("agent").getAsString());
        String body = "<p id=\"code\">Invite code: " + user.get("userid").getAsString() + "</p>"
                + (agent ? "<p id=\"status\">You are an agent.</p>"
                : "<p id=\"status\">Become an agent for " + seed.get("agent_price").getAsString() + " RMB.</p>"
                + links("jscallnative_pay", "Become an agent"))
                + links("jscallnative_type_2", "Start a show", "jscallnative_openurl_" + r.base + "zww/help.php", "How it works")
                + "<script>function pay_success_callback(){location.reload();}</script>";
        return page("Agent", body);
    }

    /**
     * The task centre (WaWaTaskActivity): today's sign-in state and the days in a row of the user of the
     * token, from w11/sign's records (PersonalRoutes), asked as that user; its link (sign=1) signs in there.
     */
    private Object task(ApiServer.Request r) {
        if (userOfToken(r) == null) {
            return page("Tasks", "<p id=\"user\">Please log in first.</p>");
        }
        ApiServer.Request ask = new ApiServer.Request();
        ask.headers.put("authorization", r.param("token"));
        String said = "";
        if ("1".equals(r.param("sign"))) {
            ask.params.put("type", "sign");
            said = "<p id=\"msg\">" + ((JsonObject) s.answer("w11/sign", ask)).get("api_msg").getAsString() + "</p>";
            ask.params.clear();
        }
        JsonObject state = (JsonObject) s.answer("w11/sign", ask);
        return page("Tasks", said + "<p id=\"state\">" + (state.get("is_sign").getAsBoolean() ? "Signed in today" : "Not signed in today")
                + "; days in a row: " + state.get("leiji").getAsString() + "</p>"
                + links("task.php?sign=1&testwx=1&from=android&token=" + r.param("token"), "Sign in"));
    }

    private static String links(String... hrefAndText) {
        StringBuilder b = new StringBuilder("<ul>");
        for (int i = 0; i < hrefAndText.length; i += 2) {
            b.append("<li><a href=\"").append(hrefAndText[i]).append("\">").append(hrefAndText[i + 1]).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
