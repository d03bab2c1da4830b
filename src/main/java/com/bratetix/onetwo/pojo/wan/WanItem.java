package com.bratetix.onetwo.pojo.wan;

import java.io.Serializable;

public class WanItem implements Serializable {
    public String id;
    public String title;
    public String introduce;
    public String money;
}
