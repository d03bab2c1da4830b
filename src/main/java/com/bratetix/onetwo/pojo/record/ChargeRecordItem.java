package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class ChargeRecordItem implements Serializable {
    public int status;
    public String amount;
    public String balanceadd;
    public String created_at;
}
