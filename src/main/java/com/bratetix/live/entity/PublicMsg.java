package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Public chat line; toname is "ALL" when it is not addressed to one user.
 */
public class PublicMsg implements Serializable {
    private String fromid;
    private String fromname;
    private String fromlevel;
    private String toname;
    private String content;
    private String img;
    private String imgh;

    public String getFromid() {
        return fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public String getToname() {
        return toname;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getImgh() {
        return imgh;
    }
}
