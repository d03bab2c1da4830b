/*
 * Serializable list entry with id, title, price and cover strings.
 */
package com.bratetix.onetwo.pojo.shop.wawa;

import java.io.Serializable;

public class WaWaItem implements Serializable {
    public String id;
    public String title;
    public String price;
    public String cover;
}
