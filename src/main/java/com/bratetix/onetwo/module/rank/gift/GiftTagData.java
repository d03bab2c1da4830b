/*
 * Empty marker type that the rank fragment posts on EventBus once a gift-tag fetch ends.
 */
package com.bratetix.onetwo.module.rank.gift;

import java.io.Serializable;

public class GiftTagData implements Serializable {
}
