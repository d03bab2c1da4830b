package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room alert message.
 */
public class AlertInfo implements Serializable {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
