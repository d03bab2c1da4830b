/*
 * Holder for the formatted roomDir size text in ClearCacheActivity.
 */
package com.bratetix.onetwo.module.setting.cache;

import java.io.Serializable;

public class LuxCacheData implements Serializable{

    public String size;

}
