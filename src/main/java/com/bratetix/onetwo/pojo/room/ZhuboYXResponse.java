package com.bratetix.onetwo.pojo.room;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ZhuboYXResponse extends ResponseResult {
    public ArrayList<YXItem> data;
}
