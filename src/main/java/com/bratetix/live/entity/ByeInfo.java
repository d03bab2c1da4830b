package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * A user leaves the room; the message list does not show it.
 */
public class ByeInfo implements Serializable {
}
