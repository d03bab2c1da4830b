/*
 * Response listing WaWaItem entries in data.
 */
package com.bratetix.onetwo.pojo.shop.wawa;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class WaWaShopListResponse extends ResponseResult {
    public ArrayList<WaWaItem> data;
}
