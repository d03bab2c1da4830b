package com.bratetix.onetwo.entity;

import java.io.Serializable;

public class UserLevel implements Serializable {
    public String id;
    public String img;
    public String name;
    public String type;
    public String level;
    public String min;
    public String max;
}
