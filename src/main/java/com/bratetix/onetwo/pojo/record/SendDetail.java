package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class SendDetail implements Serializable {
    public String name;
    public String icon;
}
