package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class SendGiftRecordResponse extends ResponseResult {
    public String bullet_count;
    public ArrayList<SendRecordItem> items;
}
