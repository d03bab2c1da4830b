package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ReceiveGiftRecordResponse extends ResponseResult {
    public ArrayList<ReceiveRecordItem> items;
}
