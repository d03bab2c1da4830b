package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Kick-out notice; tag 0, 1 or 2 picks the dialog's button.
 */
public class KickOutInfo implements Serializable {
    private int tag;
    private String msg;

    public int getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }
}
