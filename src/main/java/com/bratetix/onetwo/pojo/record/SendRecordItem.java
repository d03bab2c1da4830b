package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class SendRecordItem implements Serializable {
    public User receiver;
    public SendDetail item;
    public String created_at;
}
