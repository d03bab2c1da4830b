/*
 * Response listing shop gifts as Gift entries in data.
 */
package com.bratetix.onetwo.pojo.shop;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class GiftListResponse extends ResponseResult {
    public ArrayList<Gift> data;
}
