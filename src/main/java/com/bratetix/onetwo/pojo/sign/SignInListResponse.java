/*
 * Response with sign times as Long values, a consecutive-day count and prompt strings.
 */
package com.bratetix.onetwo.pojo.sign;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class SignInListResponse extends ResponseResult {
    public ArrayList<Long> usersign_time;
    public int continue_days;//连续签到多少天
    public String message;//提示语
    public String signPage;
}
