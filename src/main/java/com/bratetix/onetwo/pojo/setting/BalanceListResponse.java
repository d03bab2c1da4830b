/*
 * Response with top-up options, week2 and month2 strings, and commission ratios in data_fan.
 */
package com.bratetix.onetwo.pojo.setting;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class BalanceListResponse extends ResponseResult {
    public ArrayList<BalanceItem> data;
    public String week2;
    public String month2;
    public FanInfo data_fan;
}
