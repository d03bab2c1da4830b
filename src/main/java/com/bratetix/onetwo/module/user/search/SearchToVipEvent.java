/*
 * Serializable event carrying an int tag, meant to be one of the two constants below.
 */
package com.bratetix.onetwo.module.user.search;

import java.io.Serializable;

public class SearchToVipEvent implements Serializable {

    public static final int SEARCH_TO_HOME=0;
    public static final int HOME_TO_SHOP=1;

    public int tag;

    public SearchToVipEvent(int tag) {
        this.tag = tag;
    }
}
