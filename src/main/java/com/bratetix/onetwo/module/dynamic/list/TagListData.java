package com.bratetix.onetwo.module.dynamic.list;

import java.io.Serializable;

/**
 * Event: the tag list was loaded.
 */
public class TagListData implements Serializable {
}
