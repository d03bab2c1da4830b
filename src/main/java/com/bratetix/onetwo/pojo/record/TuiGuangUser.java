package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class TuiGuangUser implements Serializable {
    public String userid;
    public String nickname;
    public String usernumber;
    public String kaibo_time;
    public String qixia_shows;
    public String regtime;
}
