package com.bratetix.websocket.drafts;

import org.java_websocket.drafts.Draft_6455;

/** The websocket protocol the room servers speak: RFC 6455. */
public class WebSocketDraft extends Draft_6455 {
}
