package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * PK request from another anchor.
 */
public class PKApplyInfo implements Serializable {
    public String from;
    public String from_nickname;
    public String time;
}
