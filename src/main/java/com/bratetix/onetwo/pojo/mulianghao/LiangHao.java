/*
 * Serializable item with a haoma string, int price and aging, and an aging_unit string.
 */
package com.bratetix.onetwo.pojo.mulianghao;

import java.io.Serializable;

public class LiangHao implements Serializable {
    public String id;
    public String haoma;
    public int price;
    public int aging;
    public String aging_unit;
}
