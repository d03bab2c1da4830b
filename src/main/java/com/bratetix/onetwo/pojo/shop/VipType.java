/*
 * Serializable VIP type holding an intr text and its Vip offers.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;
import java.util.ArrayList;

public class VipType implements Serializable {
    public String id;
    public String intr;
    public ArrayList<Vip> data;
}
