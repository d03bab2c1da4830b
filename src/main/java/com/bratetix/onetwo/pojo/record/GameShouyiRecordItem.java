package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class GameShouyiRecordItem implements Serializable {
    public String name;
    public String money;
}
