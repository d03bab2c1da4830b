/*
 * Holder for the formatted glideDir size text in ClearCacheActivity.
 */
package com.bratetix.onetwo.module.setting.cache;

import java.io.Serializable;

public class PicCacheData implements Serializable{

    public String size;
}
