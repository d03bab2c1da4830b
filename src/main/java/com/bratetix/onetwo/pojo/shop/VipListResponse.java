/*
 * Response with VipType groups in type and a flat Vip list in data.
 */
package com.bratetix.onetwo.pojo.shop;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class VipListResponse extends ResponseResult {
    public ArrayList<VipType> type;
    public ArrayList<Vip> data;
}
