package com.bratetix.onetwo.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.main.Main2Activity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.widget.view.roommsg.RoomMsgItem;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.RoomServer;

import static org.robolectric.Shadows.shadowOf;

/** Rooms' tests: the room websocket stand-in runs at the config's chat_address; screens opened here close after each test. */
public abstract class RoomTestBase extends AppTest {
    protected static RoomServer rooms;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startRooms() throws Exception {
        if (rooms == null) {
            URI address = new URI(server.seed().getAsJsonObject("config").get("chat_address").getAsString());
            rooms = RoomServer.begin(address.getPort(), server);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Closes this test's screens, letting what they queued run first (EventBus's main-thread poster keeps its state across tests). */
    @After
    public void closeScreens() throws Exception {
        settleCalls();
        for (ActivityController<?> c : opened) {
            endWorker(c.get());
            c.pause().stop().destroy();
        }
        waitFor(() -> true);
    }

    /** The app from its start, its permissions granted, with the config read; then signed in. */
    protected UserInfo enterApp(String userid) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity launcher = launch();
        waitFor(() -> App.getApp().getAppConfig() != null && App.getApp().getAppConfig().websocket_host != null
                && shadowOf(launcher).peekNextStartedActivity() != null);
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // the start's own screens are not this test's
        }
        return signIn(userid);
    }

    /** As enterApp, on to the main screen the start opens, whose worker syncs the catalogs (the gifts among them). */
    protected UserInfo enterMain(String userid) throws Exception {
        UserInfo user = enterApp(userid);
        open(new Intent(App.getApp(), Main2Activity.class));
        return user;
    }

    /** Starts a screen as the system would; it is closed after the test. */
    protected <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The room as the live lists open it, once the viewer is in its message stream. */
    protected WatchLiveActivity enterRoom(String room, String userid) throws Exception {
        WatchLiveActivity a = open(new Intent(App.getApp(), WatchLiveActivity.class).putExtra("roomnumber", room));
        waitFor(() -> rooms.inRoom(room).stream().anyMatch(c -> userid.equals(rooms.userOf(c))) && lines(a).size() > 0);
        return a;
    }

    /** The lines the room's message list shows. */
    protected static List<String> lines(Activity room) {
        RecyclerView list = (RecyclerView) ((ViewGroup) room.findViewById(R.id.roomMsgRL)).getChildAt(0);
        BaseAdapter<?, ?> adapter = (BaseAdapter<?, ?>) list.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            lines.add(((RoomMsgItem) adapter.getItem(i)).content.toString().replace("　", ""));
        }
        return lines;
    }

    protected static boolean shows(Activity room, String text) {
        return lines(room).stream().anyMatch(l -> l.contains(text));
    }

    /** A page of the API as another user's app asks it. */
    protected static String get(String path, String userid) throws Exception {
        URLConnection c = new URL(ApiUrls.mainHostResolved + path).openConnection();
        c.setRequestProperty("Authorization", server.newToken(userid));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Another viewer's app in a room: its messages as they came. */
    protected static class OtherViewer extends WebSocketClient {
        final List<String> got = new CopyOnWriteArrayList<>(); // read by the test while the socket adds

        OtherViewer(String room, String userid) throws Exception {
            super(new URI(App.getApp().getAppConfig().websocket_host));
            connectBlocking();
            JsonObject join = new JsonObject();
            join.addProperty("type", "join");
            join.addProperty("roomnumber", room);
            join.addProperty("token", server.newToken(userid));
            send(join.toString());
        }

        void say(String text) {
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "msg");
            msg.addProperty("content", text);
            send(msg.toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            got.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
