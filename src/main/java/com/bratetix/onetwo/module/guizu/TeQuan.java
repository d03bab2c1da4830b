/*
 * Plain data record: two image resource ids, numeric id and level, a name, and text.
 */
package com.bratetix.onetwo.module.guizu;

import java.io.Serializable;

public class TeQuan implements Serializable {
    public int imgResId1;
    public int imgResId2;
    public int id;
    public int level;
    public String name;
    public String txt;
}
