/*
 * Serializable VIP offer with price, aging and unit, plus a selected flag for the UI.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;

public class Vip implements Serializable {
    public String id;
    public String typeid;
    public String name;
    public String aging;
    public String aging_unit;
    public String price;
    public boolean selected;
}
