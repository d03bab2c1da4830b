package com.mobvista.msdk.base.core.init;

/** The SDK's settings for an app. */
public class SdkConfig {
    public String appId;
    public String appKey;
}
