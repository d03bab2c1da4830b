/*
 * Serializable holder for a single int tag. The class defines MYWAWA as 0 and PERSONAL as 1 for
 * that tag.
 */
package com.bratetix.onetwo.module.personal.wawa.extra;

import java.io.Serializable;

public class JiCunToShopData implements Serializable {
    public static final int MYWAWA = 0;
    public static final int PERSONAL = 1;
    public int tag;

    public JiCunToShopData(int tag) {
        this.tag = tag;
    }
}
