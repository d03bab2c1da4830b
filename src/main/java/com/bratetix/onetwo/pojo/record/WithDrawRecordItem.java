package com.bratetix.onetwo.pojo.record;

import java.io.Serializable;

public class WithDrawRecordItem implements Serializable {
    public int status;
    public String amount;
    public String created_at;
}
