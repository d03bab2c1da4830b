package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ChargeRecordResponse extends ResponseResult {
    public ArrayList<ChargeRecordItem> data;
}
