package com.bratetix.onetwo.pojo.user;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class FanFavListResponse extends ResponseResult {
    public ArrayList<FanFavItem> data;
}
