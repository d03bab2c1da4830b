package com.bratetix.onetwo.anchor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratetix.onetwo.StartedAppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.room.PlayLiveActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;
import com.bratetix.onetwo.module.personal.livetime.MyLiveTimeActivity;
import com.bratetix.onetwo.module.room.WebStartShowActivity;
import com.bratetix.onetwo.module.room.anchor.StreamerHolder;
import com.bratetix.onetwo.module.room.anchor.finish.FinishActivity;
import com.bratetix.onetwo.module.room.extra.PkApplyDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.ksyun.media.streamer.kit.KSYStreamer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnchorTest extends StartedAppTest {

    /** The show of 10001 on now: her room in the server's rooms while it is live, else null. */
    private static JsonObject show() {
        JsonObject room = server.rooms().get("10001");
        return room != null && "1".equals(room.get("live").getAsString()) ? room : null;
    }

    /** Title, tag, game, password and pay mode set on the start screen reach the live show. */
    @Test
    public void prepareAShowAndGoLive() throws Exception {
        Activity start = startScreen("10001");
        ((EditText) start.findViewById(R.id.et_title)).setText("Evening songs");
        start.findViewById(R.id.tv_addtag).performClick();
        waitFor(() -> tap(dialog(), "Chat"));
        assertEquals("Chat", ((TextView) start.findViewById(R.id.tv_addtag)).getText().toString());
        start.findViewById(R.id.tv_addgame).performClick();
        waitFor(() -> tap(dialog(), "Lucky dice"));
        start.findViewById(R.id.tv_pwd).performClick();
        start.findViewById(R.id.tv_paymode).performClick();
        Activity room = goLive(start);
        waitFor(() -> text(room, R.id.tv_status).equals("Live"));
        assertEquals("Room 10001  Password room", text(room, R.id.tv_haoma));
        JsonObject live = show();
        assertEquals("Evening songs", live.get("title").getAsString());
        assertEquals("2", live.get("tagid").getAsString());
        assertEquals("2", live.get("gameid").getAsString());
        assertEquals("1", live.get("pwd").getAsString());
        assertEquals("1", live.get("paymode").getAsString());
        assertEquals(text(start, R.id.tv_location), live.get("location").getAsString());
    }

    /** With no title of its own the show takes the config's default; an emptied title is refused. */
    @Test
    public void defaultTitleAndEmptyTitle() throws Exception {
        Activity start = startScreen("10001");
        EditText title = start.findViewById(R.id.et_title);
        assertEquals("Come and play", title.getText().toString());
        title.setText("");
        start.findViewById(R.id.tv_beginlive).performClick();
        assertEquals(start.getString(R.string.StartShow_tip_1), ShadowToast.getTextOfLatestToast());
        title.setText("Come and play");
        Activity room = goLive(start);
        waitFor(() -> show() != null);
        assertEquals("Come and play", text(room, R.id.tv_title));
    }

    /** An unverified anchor, where the config asks for verification, is sent to verify first. */
    @Test
    public void unverifiedAnchorIsGated() throws Exception {
        server.seed().getAsJsonObject("config").addProperty("person_verify", "1");
        Activity start = startScreen("10001");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tv_confirm).performClick();
        assertEquals("com.bratetix.onetwo.module.identity.IdentityActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        waitFor(start::isFinishing);
    }

    /**
     * The stream is pushed and the show is in the hot list while it lasts; closing ends it
     * and the summary shows the viewers, points and fans gained in the meantime.
     */
    @Test
    public void pushTheStreamThenSummary() throws Exception {
        Activity room = goLive(startScreen("10001"));
        waitFor(() -> text(room, R.id.tv_status).equals("Live"));
        assertTrue(get("w11/live/list/hot", null).contains("\"id\":\"10001\""));
        server.users().get("10001").addProperty("ticket", "250");
        JsonArray follows = new JsonArray();
        follows.add("10001");
        server.users().get("20001").add("follows", follows);
        room.findViewById(R.id.iv_close).performClick();
        Intent next = waitForStart(room);
        Activity finish = start(next);
        assertTrue(finish instanceof FinishActivity);
        waitFor(() -> text(finish, R.id.tv_point).equals("250"));
        assertEquals("1", text(finish, R.id.tv_fans));
        assertEquals("0", text(finish, R.id.tv_viewercount));
        assertFalse(get("w11/live/list/hot", null).contains("10001"));
        assertEquals(3, server.users().get("10001").getAsJsonArray("live_log").size());
    }

    /** Without a push address the stream cannot be sent, and the room says so. */
    @Test
    public void streamWithoutPushAddressFails() throws Exception {
        server.users().get("10001").addProperty("push_video_add", "");
        Activity room = goLive(startScreen("10001"));
        waitFor(() -> text(room, R.id.tv_status).equals(room.getString(R.string.PlayLive_failed)));
    }

    /** The web start page's game link opens a live room for that game. */
    @Test
    public void webStartPageOpensAGameRoom() throws Exception {
        signIn("10001");
        mainScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity web = start(new Intent(RuntimeEnvironment.getApplication(), WebStartShowActivity.class));
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(ApiUrls.mainHostResolved + "game/select_game0915/?locationName=" + App.getApp().getLocation(), url);
        String html = get("game/select_game0915/", null);
        String link = html.substring(html.indexOf("jscall_createGameRoom_2"), html.indexOf('"', html.indexOf("jscall_createGameRoom_2")));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ApiUrls.mainHostResolved + "game/select_game0915/" + link));
        Activity room = start(shadowOf(web).getNextStartedActivity());
        waitFor(() -> show() != null);
        assertEquals("2", show().get("gameid").getAsString());
        assertTrue(room instanceof PlayLiveActivity && web.isFinishing());
    }

    /** The function panel turns beauty and mirror off and on, flips the camera and lights the back one. */
    @Test
    public void anchorControls() throws Exception {
        Activity room = goLive(startScreen("10001"));
        waitFor(() -> text(room, R.id.tv_status).equals("Live"));
        KSYStreamer streamer = StreamerHolder.getKsyStreamer(room);
        room.findViewById(R.id.iv_more).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertFalse(panel.findViewById(R.id.lightLL).isEnabled());
        tap(dialog(), "Beauty");
        assertTrue(streamer.getImgTexFilterMgt().getFilter().isEmpty());
        assertEquals(R.drawable.function_beauty_off, icon(panel, R.id.iv_beauty));
        tap(dialog(), "Mirror");
        assertEquals(R.drawable.function_mirror_on, icon(panel, R.id.iv_mirror));
        tap(dialog(), "Flip");
        assertFalse(panel.isShowing() || streamer.isFrontCamera());
        room.findViewById(R.id.iv_more).performClick();
        tap(dialog(), "Light");
        assertEquals(R.drawable.function_light_on, icon(panel, R.id.iv_light));
        tap(dialog(), "Beauty");
        tap(dialog(), "Beauty level");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_grind)).setProgress(80);
        assertEquals(0.8f, streamer.getImgTexFilterMgt().getFilter().get(0).getGrindRatio(), 0.001f);
    }

    /**
     * Over the room's stream the anchor sees viewers come in and notices, accepts a PK and refuses another,
     * has a PK of its own refused and takes a viewer on as co-host.
     */
    @Test
    public void pkAndCoHost() throws Exception {
        try (RoomDouble ws = new RoomDouble()) {
            server.seed().getAsJsonObject("config").addProperty("chat_address", "ws://127.0.0.1:" + ws.getPort() + "/");
            Activity room = goLive(startScreen("10001"));
            JsonObject join = ws.next();
            assertEquals("join", join.get("type").getAsString());
            assertEquals("10001", join.get("roomnumber").getAsString());
            ws.send("{\"type\":\"WELCOME\",\"data\":{\"userinfo\":{\"userid\":\"10002\",\"nickname\":\"Tom\"}},\"count\":2}");
            waitFor(() -> text(room, R.id.tv_viewer).equals("Viewers: 1"));
            assertEquals("Tom came in", text(room, R.id.tv_msg));
            ws.send("{\"type\":\"SYS\",\"data\":{\"msg\":\"Be kind in the room\"},\"count\":2}");
            waitFor(() -> text(room, R.id.tv_msg).equals("Be kind in the room"));

            ws.send("{\"type\":\"PKAPPLY\",\"data\":{\"from\":\"10002\",\"from_nickname\":\"Tom\",\"time\":\"5\"},\"count\":2}");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PkApplyDialog);
            assertTrue(views(dialog(), new ArrayList<>()).stream().anyMatch(v -> v instanceof TextView && "Tom".contentEquals(((TextView) v).getText())));
            tap(dialog(), "Accept");
            JsonObject answer = ws.next();
            assertEquals("{\"type\":\"pkanswer\",\"to\":\"10002\",\"accept\":\"1\"}", answer.toString());
            assertEquals("PK with Tom for 5 minutes", text(room, R.id.tv_msg));
            ws.send("{\"type\":\"PKAPPLY\",\"data\":{\"from\":\"10003\",\"from_nickname\":\"Ann\",\"time\":\"5\"}}");
            waitFor(() -> tap(dialog(), "Refuse"));
            assertEquals("{\"type\":\"pkanswer\",\"to\":\"10003\",\"accept\":\"0\"}", ws.next().toString());

            room.findViewById(R.id.iv_more).performClick();
            tap(dialog(), "PK");
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_number)).setText("10002");
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_time)).setText("3");
            tap(dialog(), "Invite");
            assertEquals("{\"type\":\"pk\",\"number\":\"10002\",\"time\":\"3\"}", ws.next().toString());
            ws.send("{\"type\":\"PKREFUSE\",\"data\":{\"msg\":\"Tom refused the PK\"}}");
            waitFor(() -> "Tom refused the PK".equals(ShadowToast.getTextOfLatestToast()));

            ws.send("{\"type\":\"LIANMAI\",\"data\":{\"userid\":\"10002\",\"nickname\":\"Tom\"}}");
            waitFor(() -> tap(dialog(), "Tom asks to join your stream") | tap(dialog(), "OK"));
            assertEquals("{\"type\":\"lianmaianswer\",\"userid\":\"10002\",\"accept\":\"1\"}", ws.next().toString());
            assertEquals("Co-hosting with Tom", text(room, R.id.tv_msg));
        }
    }

    /** The anchor adds a paid play, sees it listed, and deletes it again; a nameless one is refused. */
    @Test
    public void manageThePaidPlays() throws Exception {
        Activity room = goLive(startScreen("10001"));
        waitFor(() -> text(room, R.id.tv_status).equals("Live"));
        room.findViewById(R.id.iv_more).performClick();
        tap(dialog(), "Plays");
        waitFor(() -> tap(room.getWindow().getDecorView(), "Add"));
        waitFor(() -> room.findViewById(R.id.et_name) != null);
        tap(room.getWindow().getDecorView(), "Save");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        ((EditText) room.findViewById(R.id.et_name)).setText("Song request");
        ((EditText) room.findViewById(R.id.et_balance)).setText("20");
        ((EditText) room.findViewById(R.id.et_desc)).setText("Any song you like");
        tap(room.getWindow().getDecorView(), "Save");
        waitFor(() -> tap(room.getWindow().getDecorView(), "Song request"));
        assertEquals("20", server.users().get("10001").getAsJsonArray("wans").get(0).getAsJsonObject().get("money").getAsString());
        waitFor(() -> room.findViewById(R.id.tv_delete) != null);
        assertEquals("Edit play", ((TextView) room.findViewById(R.id.framelayout).findViewById(R.id.tv_title)).getText().toString());
        tap(room.getWindow().getDecorView(), "Delete");
        tap(dialog(), "OK");
        waitFor(() -> server.users().get("10001").getAsJsonArray("wans").size() == 0 && room.findViewById(R.id.tv_add) != null);
    }

    /** Today's, all and a chosen span's live time count the show just ended; a span must not end before it starts. */
    @Test
    public void liveTime() throws Exception {
        Activity room = goLive(startScreen("10001"));
        waitFor(() -> show() != null);
        JsonObject live = show();
        live.addProperty("start", live.get("start").getAsLong() - 120);
        room.findViewById(R.id.iv_close).performClick();
        Activity finish = start(waitForStart(room));
        MyLiveTimeActivity.startFrom(finish, null);
        Activity times = start(shadowOf(finish).getNextStartedActivity());
        waitFor(() -> text(times, R.id.tv_history_time).startsWith("2时32分") && text(times, R.id.tv_today_time).startsWith("2分"));
        times.findViewById(R.id.lv_history_time).performClick();
        Activity history = start(shadowOf(times).getNextStartedActivity());
        history.findViewById(R.id.tv_query).performClick();
        waitFor(() -> text(history, R.id.tv_time).startsWith("Live time: 2分"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(history, R.id.start_time_ll, day);
        history.findViewById(R.id.tv_query).performClick();
        assertEquals(history.getString(R.string.LiveTime_tip_3), ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DAY_OF_MONTH, -6);
        pickDate(history, R.id.start_time_ll, day);
        history.findViewById(R.id.tv_query).performClick();
        waitFor(() -> text(history, R.id.tv_time).startsWith("Live time: 1时2分"));
    }

    private static void pickDate(Activity a, int field, Calendar day) {
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dp_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.tv_confirm).performClick();
    }

    private static int icon(Dialog d, int id) {
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Signs in, reaches the main screen from the start and opens the start-show screen as its callers do. */
    static Activity startScreen(String userid) throws Exception {
        signIn(userid);
        Activity main = mainScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StartShowActivity.startFrom(main, null);
        Activity start = start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> true);
        return start;
    }

    /** Taps "go live" and enters the live room it opens. */
    static Activity goLive(Activity start) throws Exception {
        start.findViewById(R.id.tv_beginlive).performClick();
        Activity room = start(shadowOf(start).getNextStartedActivity());
        assertTrue(room instanceof PlayLiveActivity);
        return room;
    }

    static Intent waitForStart(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog showing on top (an empty view when none shows). */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    /** A GET to the API stand-in as another client (with that user's token when given). */
    static String get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.mainHostResolved + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays the room's websocket server: takes what the app sends, sends what a room would. */
    static class RoomDouble extends WebSocketServer implements AutoCloseable {
        private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        private final CountDownLatch open = new CountDownLatch(1);

        RoomDouble() throws Exception {
            super(new InetSocketAddress("127.0.0.1", freePort()));
            setReuseAddr(true);
            start();
            open.await(5, TimeUnit.SECONDS);
        }

        private static int freePort() throws Exception {
            try (ServerSocket s = new ServerSocket(0)) {
                return s.getLocalPort();
            }
        }

        /** The next message the app sent. */
        JsonObject next() {
            waitFor(() -> !received.isEmpty());
            return new Gson().fromJson(received.poll(), JsonObject.class);
        }

        void send(String message) {
            broadcast(message);
        }

        @Override
        public void onStart() {
            open.countDown();
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void close() throws Exception {
            stop(1000);
        }
    }
}
