/*
 * Empty marker object signalling that the tag list has been reloaded.
 */
package com.bratetix.onetwo.module.identity;

import java.io.Serializable;

/**
 * 标签数据
 */

public class TagListData implements Serializable {//标签数据
    public TagListData() {
    }
}
