/*
 * Serializable gift description with id, price, name, category, images and flags, every value held
 * as a string.
 */
package com.bratetix.onetwo.pojo.shouyi;

import java.io.Serializable;

public class GiftInfo implements Serializable {
    public String giftid;
    public String giftprice;
    public String giftname;
    public String giftcateid;
    public String intr;
    public String giftimage;
    public String giftflash;
    public String isphone;
    public String gifttype;
}
