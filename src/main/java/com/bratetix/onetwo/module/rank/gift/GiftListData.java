/*
 * Empty marker type that the rank fragment posts on EventBus to redraw its user list.
 */
package com.bratetix.onetwo.module.rank.gift;

import java.io.Serializable;

public class GiftListData implements Serializable {
}
