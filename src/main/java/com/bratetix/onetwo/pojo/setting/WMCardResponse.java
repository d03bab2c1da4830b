/*
 * Response carrying the week and the month card as separate WMCardItem fields.
 */
package com.bratetix.onetwo.pojo.setting;

import com.bratetix.onetwo.pojo.ResponseResult;

public class WMCardResponse extends ResponseResult {
    public WMCardItem week;
    public WMCardItem month;
}
