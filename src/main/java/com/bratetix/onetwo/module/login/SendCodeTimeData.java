/*
 * Carries the countdown value, as a string, posted every second through EventBus.
 */
package com.bratetix.onetwo.module.login;

import java.io.Serializable;

public class SendCodeTimeData implements Serializable {
    public String time;//剩余时间
}
