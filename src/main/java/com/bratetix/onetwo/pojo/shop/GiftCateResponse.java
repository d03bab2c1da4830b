/*
 * Response listing gift categories as GiftCateItem entries in data.
 */
package com.bratetix.onetwo.pojo.shop;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class GiftCateResponse extends ResponseResult {
    public ArrayList<GiftCateItem> data;
}
