/*
 * Serializable week or month card offer with price, day count, texts and extra totals.
 */
package com.bratetix.onetwo.pojo.setting;

import java.io.Serializable;

public class WMCardItem implements Serializable {
    public String balance;
    public String rmb;
    public String day;
    public String name;
    public String intr;
    public String extra_total;
    public String extra_ed;//已领取的
}
