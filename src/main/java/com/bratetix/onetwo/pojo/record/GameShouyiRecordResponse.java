package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class GameShouyiRecordResponse extends ResponseResult {
    public ArrayList<GameShouyiRecordItem> data;
}
