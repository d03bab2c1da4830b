package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ExchangeRecordResponse extends ResponseResult {
    public ArrayList<ExchangeRecordItem> data;
}
