package com.bratetix.onetwo.pojo.record;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class TuiGuangUserListResponse extends ResponseResult {
    public ArrayList<TuiGuangUser> data;
}
