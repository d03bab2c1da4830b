/*
 * EventBus event carrying the message shown after a bind attempt.
 */
package com.bratetix.onetwo.module.setting.bindwx;

import java.io.Serializable;

public class WxResultData implements Serializable {
    public String info;
}
