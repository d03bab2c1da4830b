/*
 * Response with the data for a withdrawal: a gift, previous amounts, a tax rate, and min and max
 * limits held as ints.
 */
package com.bratetix.onetwo.pojo.shouyi;

import com.bratetix.onetwo.pojo.ResponseResult;

public class WithDrawInfoResponse extends ResponseResult {
    public GiftInfo giftinfo;
    public String remain;//用户之前的余额
    public String count;
    public String last_tixian_count1;//上次提现金额
    public String tixian_gift_count1;//上次兑换礼物数量
    public String tixian_money;
    public String tax_rate;//提现手续费
    public int JF_TIXIAN;
    public int XNB_TI_MIN;// 最少提现星币限制
    public int XNB_TI_MAX;// 最多提现星币限制
}
