package com.bratetix.onetwo.pojo.wawa.fahuojicun;

import java.io.Serializable;

public class FaJiItem implements Serializable {
    public String id;
    public String name;
    public String img;
    public String intro;
    public String point;
    public String time;
}
