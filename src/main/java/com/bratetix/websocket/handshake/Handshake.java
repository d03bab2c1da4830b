package com.bratetix.websocket.handshake;

import org.java_websocket.handshake.ServerHandshake;

/** The server's answer to the opening handshake. */
public class Handshake {
    private final ServerHandshake serverHandshake;

    public Handshake(ServerHandshake serverHandshake) {
        this.serverHandshake = serverHandshake;
    }

    public short getHttpStatus() {
        return serverHandshake.getHttpStatus();
    }
}
