package com.bratetix.onetwo.pojo.setting;

//该分销比例针对星探充值直接统计
public class FanInfo {
    /**
     * All four ratios arrive as strings and need parsing before any math.
     */
    public String first;//一阶提成比例
    public String second;//二阶提成比例
    public String third;//三阶提成比例
    public String fourth;//四阶提成比例
}
