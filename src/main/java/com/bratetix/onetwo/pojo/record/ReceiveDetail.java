package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class ReceiveDetail implements Serializable {
    public String name;
    public String icon;
}
