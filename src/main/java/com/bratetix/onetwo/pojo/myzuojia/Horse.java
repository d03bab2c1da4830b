/*
 * Serializable item with int need_exp, price and aging, plus an aging_unit string and an images
 * string.
 */
package com.bratetix.onetwo.pojo.myzuojia;

import java.io.Serializable;

public class Horse implements Serializable {
    public String id;
    public String name;
    public int need_exp;
    public int price;
    public int aging;
    public String aging_unit;
    public String images;
}
