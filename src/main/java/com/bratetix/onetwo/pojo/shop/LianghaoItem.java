/*
 * Serializable item with a haoma, a price and an aging value with its unit.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;

public class LianghaoItem implements Serializable {
    public String id;
    public String haoma;
    public String price;
    public String aging;
    public String aging_unit;
}
