/*
 * Mutable holder for the remaining countdown, kept as text so the skip label can show it directly.
 */
package com.bratetix.onetwo.module.welcome;

import java.io.Serializable;

public class TimeData implements Serializable {
    public String time;

    //EventBus类 onTimeNotify用到
}
