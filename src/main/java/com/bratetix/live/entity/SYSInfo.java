package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room system message.
 */
public class SYSInfo implements Serializable {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
