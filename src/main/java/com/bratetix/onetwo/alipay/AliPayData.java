package com.bratetix.onetwo.alipay;

import java.io.Serializable;

/**
 * Event: the Alipay payment finished; success is true only when it was paid.
 */
public class AliPayData implements Serializable {
    public boolean success;
}
