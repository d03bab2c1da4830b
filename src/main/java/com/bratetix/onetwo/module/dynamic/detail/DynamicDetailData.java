package com.bratetix.onetwo.module.dynamic.detail;

import java.io.Serializable;

/**
 * Event: the post's detail was loaded.
 */
public class DynamicDetailData implements Serializable {
}
