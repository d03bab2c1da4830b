package com.bratetix.onetwo.module.dynamic.mine;

import java.io.Serializable;

/**
 * Event: the user's own post list was loaded.
 */
public class DynamicListData implements Serializable {
}
