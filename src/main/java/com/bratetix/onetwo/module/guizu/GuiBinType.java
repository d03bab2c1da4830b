/*
 * Plain data record with a numeric level, an image resource id, and id plus four other values held
 * as strings.
 */
package com.bratetix.onetwo.module.guizu;

import java.io.Serializable;

public class GuiBinType implements Serializable {
    public int level;
    public int imgResId;
    public String id;
    public String xufei;
    public String shouyue;
    public String intr;
    public String isusing;
}
