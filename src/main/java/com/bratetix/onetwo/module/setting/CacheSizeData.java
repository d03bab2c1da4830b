/*
 * Carries the formatted cache total, such as "1.5M", to SettingActivity's subscriber.
 */
package com.bratetix.onetwo.module.setting;

import java.io.Serializable;

public class CacheSizeData implements Serializable {
    public String totalsize;
}
