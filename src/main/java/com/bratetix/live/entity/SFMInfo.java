package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room message of type SFM; the message list does not show it.
 */
public class SFMInfo implements Serializable {
}
