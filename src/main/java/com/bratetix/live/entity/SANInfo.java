package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room message of type SAN; the message list does not show it.
 */
public class SANInfo implements Serializable {
}
