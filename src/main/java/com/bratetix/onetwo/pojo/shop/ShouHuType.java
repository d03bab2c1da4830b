/*
 * Serializable group of ShouHuItem entries with an intr text.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;
import java.util.ArrayList;

public class ShouHuType implements Serializable {
    public ArrayList<ShouHuItem> data;
    public String intr;
}
