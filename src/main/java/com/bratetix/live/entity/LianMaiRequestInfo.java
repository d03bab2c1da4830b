package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * A viewer's request to join the stream (lian mai).
 */
public class LianMaiRequestInfo implements Serializable {
    public String userid;
    public String nickname;
}
