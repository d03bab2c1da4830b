package com.bratetix.onetwo.module.dynamic.list;

import java.io.Serializable;

/**
 * Event: the post list was loaded.
 */
public class DynamicListData implements Serializable {
}
