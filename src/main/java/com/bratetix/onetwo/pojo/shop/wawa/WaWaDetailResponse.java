/*
 * Response carrying a single WaWaDetail in data.
 */
package com.bratetix.onetwo.pojo.shop.wawa;

import com.bratetix.onetwo.pojo.ResponseResult;

public class WaWaDetailResponse extends ResponseResult {
    public WaWaDetail data;
}
