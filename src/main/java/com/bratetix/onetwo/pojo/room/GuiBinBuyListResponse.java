package com.bratetix.onetwo.pojo.room;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class GuiBinBuyListResponse extends ResponseResult {
    public ArrayList<GuiZuBuyItem> data;
}
