package com.bratetix.onetwo.pojo.room;

import java.io.Serializable;

public class RoomAdv implements Serializable {
    public String img;
    public String address;
    public String img_w_scale;
    public String uimgh;
    public String x;
    public String y;
}
