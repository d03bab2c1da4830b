package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Heart (like) sent by a viewer.
 */
public class SKKInfo implements Serializable {
    private String userid;
    private String name;
    private String level;
    private String img;
    private String imgh;

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getImg() {
        return img;
    }

    public String getImgh() {
        return imgh;
    }
}
