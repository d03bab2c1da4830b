package com.bratetix.websocket.client;

import com.bratetix.websocket.drafts.WebSocketDraft;
import com.bratetix.websocket.handshake.Handshake;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Websocket client of the rooms, on Java-WebSocket: the opening handshake arrives as a Handshake
 * and each binary frame through onBinaryMessage. connect, send, isOpen and close are the library's.
 */
public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public WebSocketClient(URI serverUri, WebSocketDraft draft) {
        super(serverUri, draft);
    }

    public abstract void onOpen(Handshake handshake);

    @Override
    public final void onOpen(ServerHandshake handshake) {
        onOpen(new Handshake(handshake));
    }

    @Override
    public final void onMessage(ByteBuffer bytes) {
        onBinaryMessage(bytes);
    }

    /** One binary frame; ignored unless overridden. */
    public void onBinaryMessage(ByteBuffer bytes) {
    }
}
