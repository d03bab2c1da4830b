package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class TuiGuangShouyiRecordResponse extends ResponseResult {
    public ArrayList<TuiGuangShouyiRecordItem> data;
}
