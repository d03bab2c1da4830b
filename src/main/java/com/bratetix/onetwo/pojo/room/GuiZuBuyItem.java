package com.bratetix.onetwo.pojo.room;

import java.io.Serializable;

public class GuiZuBuyItem implements Serializable {
    public String id;
    public int level;
    public String shouyue;
    public String xufei;
    public String isusing;
    public String intr;
}
