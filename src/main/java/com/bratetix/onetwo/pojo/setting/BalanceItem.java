/*
 * One serializable top-up option; select marks the option chosen in a list.
 */
package com.bratetix.onetwo.pojo.setting;

import java.io.Serializable;

public class BalanceItem implements Serializable {
    public String balance;//金币数量，包括币和赠送的币
    public String give_balance;//赠送的币
    public String rmb;//单位   分
    public boolean select;
}
