package com.bratetix.onetwo.wxapi;

import java.io.Serializable;

/**
 * Event: the WeChat payment finished; success is true only when it was paid.
 */
public class WXPayData implements Serializable {
    public boolean success;
}
