/*
 * Empty marker type with no state; only its type carries meaning.
 */
package com.bratetix.onetwo.module.guizu;

import java.io.Serializable;

public class GuiZuBuyListData implements Serializable {

    public GuiZuBuyListData() {

    }
}
