/*
 * Stand-in for the claw machines' video websocket server (ZhuaWaWaNativeActivity's
 * ws://video.example:8181/, pointed at this machine by the system property zww.video_ws). It listens
 * on loopback and answers {"action":"play","stream":...} with the stream's image frames, one binary
 * message each (files/claw_frame1.png, files/claw_frame2.png).
 */
package api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ClawVideoServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    private ClawVideoServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts a server on the port and returns once it listens. */
    public static ClawVideoServer begin(int port) throws InterruptedException {
        ClawVideoServer server = new ClawVideoServer(port);
        server.start();
        server.started.await(5, TimeUnit.SECONDS);
        return server;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject o = new JsonParser().parse(message).getAsJsonObject();
        if (!"play".equals(o.get("action").getAsString()) || !o.has("stream")) {
            return;
        }
        try {
            for (String frame : new String[]{"claw_frame1.png", "claw_frame2.png"}) {
                conn.send(ByteBuffer.wrap(Files.readAllBytes(new File(ApiServer.DIR, "files/" + frame).toPath())));
            }
        } catch (IOException e) {
            conn.close(1011, e.toString());
        }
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
}
