/*
 * Stand-in for the live rooms' websocket server (config chat_address, read by the app into
 * AppConfig.websocket_host). It listens on loopback and keeps who is in each room. A client sends
 * {"type":"join","roomnumber":..,"token":..} first, then {"type":"msg","content":..,"toname":..} or
 * {"type":"heart"}; an anchor's "pk" (to room number, or a random live room), "pkanswer" and
 * "lianmaianswer" are handed on as PKAPPLY, PKACCEPT or PKREFUSE, and a SYS line to the viewer, and her
 * answer to a paid play {"type":"wananswer","nickname":..,"accept":"1"|"0"} is told to the room as SYS;
 * leaving is closing. Each room message goes out as {"type":T,"data":{..},"count":viewers}, T one of
 * WELCOME, BYE, PUB, SKK, SGG, SYS, ALERT, HBF, KICKOUT, CUTOFF, FORCECLOSE, END, PKAPPLY, PKACCEPT,
 * PKREFUSE, with data in the shape of com.bratetix.live.entity.*. The API stand-in (RoomRoutes) sends
 * the gifts, red packets and kicks it has charged or recorded.
 */
package api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RoomServer extends WebSocketServer {
    /** The server started last, to which the API stand-in hands its room messages. */
    static volatile RoomServer running;
    private final ApiServer api;
    private final CountDownLatch started = new CountDownLatch(1);
    /** Who each connection is: room number and user id. */
    private final Map<WebSocket, String[]> members = new ConcurrentHashMap<>();
    /** PK invitations not yet answered: "invitee>inviter" (user ids) to the minutes asked. */
    private final Map<String, String> invites = new ConcurrentHashMap<>();

    private RoomServer(int port, ApiServer api) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.api = api;
        setReuseAddr(true);
    }

    /** Starts a server on the port, whose users are the API stand-in's, and returns once it listens. */
    public static RoomServer begin(int port, ApiServer api) throws InterruptedException {
        RoomServer server = new RoomServer(port, api);
        server.start();
        server.started.await(5, TimeUnit.SECONDS);
        running = server;
        return server;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** Sends a message to everybody in the room (to one user only when userid is not null). */
    public void send(String room, String userid, String type, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("data", data == null ? new JsonObject() : data);
        o.addProperty("count", inRoom(room).size());
        for (WebSocket c : inRoom(room)) {
            if (userid == null || userid.equals(members.get(c)[1])) {
                c.send(o.toString());
            }
        }
    }

    /** The connections in a room. */
    public List<WebSocket> inRoom(String room) {
        List<WebSocket> list = new ArrayList<>();
        members.forEach((c, who) -> {
            if (who[0].equals(room) && c.isOpen()) {
                list.add(c);
            }
        });
        return list;
    }

    /** The user id of a connection (null before it joined). */
    public String userOf(WebSocket c) {
        String[] who = members.get(c);
        return who == null ? null : who[1];
    }

    /** Closes every connection, as when the server restarts. */
    public void dropAll() {
        for (WebSocket c : members.keySet()) {
            c.close();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject o = new JsonParser().parse(message).getAsJsonObject();
        String type = o.get("type").getAsString();
        String[] who = members.get(conn);
        if ("join".equals(type)) {
            String userid = api.tokens.get(o.get("token").getAsString());
            if (userid == null) {
                conn.close(4001, "not signed in");
                return;
            }
            String room = o.get("roomnumber").getAsString();
            members.put(conn, new String[]{room, userid});
            JsonObject user = api.users().get(userid);
            JsonObject info = new JsonObject();
            info.addProperty("userid", userid);
            info.addProperty("nickname", user.get("nickname").getAsString());
            info.addProperty("richlevel", level(user));
            JsonObject welcome = new JsonObject();
            welcome.add("userinfo", info);
            send(room, null, "WELCOME", welcome);
        } else if (who != null && "msg".equals(type)) {
            RoomRoutes rooms = RoomRoutes.current;
            if (rooms != null && rooms.isBanned(who[0], who[1])) {
                JsonObject alert = new JsonObject();
                alert.addProperty("msg", "You may not speak in this room.");
                send(who[0], who[1], "ALERT", alert);
                return;
            }
            JsonObject user = api.users().get(who[1]);
            JsonObject msg = new JsonObject();
            msg.addProperty("fromid", who[1]);
            msg.addProperty("fromname", user.get("nickname").getAsString());
            msg.addProperty("fromlevel", String.valueOf(level(user)));
            msg.addProperty("toname", o.has("toname") ? o.get("toname").getAsString() : "ALL");
            msg.addProperty("content", o.get("content").getAsString());
            send(who[0], null, "PUB", msg);
        } else if (who != null && "heart".equals(type)) {
            JsonObject user = api.users().get(who[1]);
            JsonObject heart = new JsonObject();
            heart.addProperty("userid", who[1]);
            heart.addProperty("name", user.get("nickname").getAsString());
            heart.addProperty("level", String.valueOf(level(user)));
            send(who[0], null, "SKK", heart);
        } else if (who != null && "wananswer".equals(type)) {
            JsonObject sys = new JsonObject();
            sys.addProperty("msg", nickname(who[1]) + ("1".equals(o.get("accept").getAsString())
                    ? " accepts " : " refuses ") + o.get("nickname").getAsString() + "'s paid play");
            send(who[0], null, "SYS", sys);
        } else if (who != null && "pk".equals(type)) {
            invite(who, o.has("number") ? o.get("number").getAsString() : null, o.get("time").getAsString());
        } else if (who != null && "pkanswer".equals(type)) {
            String to = o.get("to").getAsString(), time = invites.remove(who[1] + ">" + to);
            String room = roomOf(to);
            if (time == null || room == null) {
                return;
            }
            String name = nickname(who[1]);
            JsonObject answer = new JsonObject();
            if ("1".equals(o.get("accept").getAsString())) {
                answer.addProperty("from", who[1]);
                answer.addProperty("from_nickname", name);
                answer.addProperty("time", time);
                send(room, to, "PKACCEPT", answer);
            } else {
                answer.addProperty("msg", name + " refused the PK");
                send(room, to, "PKREFUSE", answer);
            }
        } else if (who != null && "lianmaianswer".equals(type)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("msg", nickname(who[1])
                    + ("1".equals(o.get("accept").getAsString()) ? " took you on as co-host" : " refused to co-host with you"));
            send(who[0], o.get("userid").getAsString(), "SYS", answer);
        }
    }

    /**
     * Hands an anchor's PK invitation to the anchor of room number (with no number, of another live room
     * picked at random) as PKAPPLY; the inviter hears PKREFUSE when no such anchor is in her room.
     */
    private void invite(String[] who, String number, String time) {
        List<String> anchors = new ArrayList<>();
        api.rooms().forEach((n, room) -> {
            String anchor = PersonalRoutes.str(room, "userid");
            if ((number == null ? !n.equals(who[0]) && "1".equals(PersonalRoutes.str(room, "live")) : n.equals(number))
                    && n.equals(roomOf(anchor)) && !anchor.equals(who[1])) {
                anchors.add(anchor);
            }
        });
        if (anchors.isEmpty()) {
            JsonObject refuse = new JsonObject();
            refuse.addProperty("msg", number == null ? "No other anchor is live" : "The anchor of room " + number + " is not live");
            send(who[0], who[1], "PKREFUSE", refuse);
            return;
        }
        String anchor = anchors.get(new java.util.Random().nextInt(anchors.size()));
        invites.put(anchor + ">" + who[1], time);
        JsonObject apply = new JsonObject();
        apply.addProperty("from", who[1]);
        apply.addProperty("from_nickname", nickname(who[1]));
        apply.addProperty("time", time);
        send(roomOf(anchor), anchor, "PKAPPLY", apply);
    }

    private String nickname(String userid) {
        return api.users().get(userid).get("nickname").getAsString();
    }

    /** The room a user is in (null when not in any). */
    private String roomOf(String userid) {
        for (String[] who : members.values()) {
            if (who[1].equals(userid)) {
                return who[0];
            }
        }
        return null;
    }

    static int level(JsonObject user) {
        return user.has("rank_id") ? user.get("rank_id").getAsInt() : 1;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String[] who = members.remove(conn);
        if (who != null) {
            JsonObject bye = new JsonObject();
            bye.addProperty("userid", who[1]);
            send(who[0], null, "BYE", bye);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
