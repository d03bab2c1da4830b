/*
 * Holder for the summed tempDir and roomTempDir size text.
 */
package com.bratetix.onetwo.module.setting.cache;

import java.io.Serializable;

public class TempCacheData implements Serializable {
    public String size;
}
