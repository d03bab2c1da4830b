/*
 * Shop gift with price, experience, level needs and a selected flag for the UI.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;

public class Gift implements Serializable {
    public String id;
    public String giftcateid;
    public String name;
    public long price;
    public String intr;//礼物介绍
    public String icon;//礼物图片地址
    public String paytype;//付款方式，1表示人民币
    public long exp;
    public String uptime;
    public int need_vip;//等级
    public int need_exp;//等级
    public boolean selected = false;

    /**
     * True only when paytype equals "1"; a null paytype yields false, not an exception.
     */
    public boolean isRmbGift() {
        return "1".equals(paytype);
    }
}
