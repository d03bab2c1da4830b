package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Red packet (HBF) message; the message list does not show it.
 */
public class HBFInfo implements Serializable {
}
