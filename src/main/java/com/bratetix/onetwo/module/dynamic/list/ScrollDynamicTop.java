package com.bratetix.onetwo.module.dynamic.list;

import java.io.Serializable;

/**
 * Event: scroll the post list back to the top.
 */
public class ScrollDynamicTop implements Serializable {
}
