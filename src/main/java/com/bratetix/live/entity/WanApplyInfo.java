package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * A viewer's request for one of the anchor's games.
 */
public class WanApplyInfo implements Serializable {
    private String avatar;
    private String nickname;
    private String title;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }
}
