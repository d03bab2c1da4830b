package com.bratetix.onetwo.entity;

import java.io.Serializable;

public class WXOAuth implements Serializable {
    public String nick;
    public boolean canChange;
}
