package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class TuiGuangShouyiRecordItem implements Serializable {
    public String nickname;
    public String usernumber;
    public String money;
    public String shouyi;
    public String date;
}
