package com.bratetix.onetwo.pojo.shouyi;

import com.bratetix.onetwo.pojo.ResponseResult;

/**
 * All amounts are strings and must be parsed before applying gailv, choushui or taifei.
 */
public class PointDetailResponse extends ResponseResult {
    public String total;//总邮票数
    public String gailv;//兑换多少钱 倍率
    public String choushui;   //抽水百分比
    public String taifei; //单笔提现手续费


    public String xingtan_chongzhi;//星探充值所得
    public String xingtan_tixian;//星探提现所得
}
