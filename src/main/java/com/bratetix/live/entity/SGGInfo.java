package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Gift sent in the room.
 */
public class SGGInfo implements Serializable {
    private String fromid;
    private String fromname;
    private String fromlevel;
    private String toname;
    private String giftid;
    private String giftname;
    private String giftcount;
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

    public String getGiftid() {
        return giftid;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public String getImg() {
        return img;
    }

    public String getImgh() {
        return imgh;
    }
}
