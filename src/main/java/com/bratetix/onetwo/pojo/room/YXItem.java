package com.bratetix.onetwo.pojo.room;

import java.io.Serializable;

public class YXItem implements Serializable {
    public String id;
    public String name;
    public String ischoose;
}
