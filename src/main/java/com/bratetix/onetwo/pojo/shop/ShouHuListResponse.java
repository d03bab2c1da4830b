/*
 * Response with two ShouHuType groups, tianshi and jianxi, plus a flat ShouHuItem list.
 */
package com.bratetix.onetwo.pojo.shop;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ShouHuListResponse extends ResponseResult {
    public ShouHuType tianshi;
    public ShouHuType jianxi;
    public ArrayList<ShouHuItem> data;
}
