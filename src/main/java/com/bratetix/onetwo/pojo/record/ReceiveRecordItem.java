package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class ReceiveRecordItem implements Serializable {
    public User consumer;
    public ReceiveDetail item;
    public String created_at;
}
