package com.altavel.adsdk.api;

/** Why no ad was had; getCode() is what the listeners receive. */
public enum ErrorCode {
    AD_NOT_FOUND("1001"),
    FOUND_AD_ERR("1002"),
    PKG_RULE_LIMIT("1003"),
    NOT_SEND_REQUEST_ONEHOUS_LIMIT("1004"),
    APP_FREQUENCY_LIMIT("1005"),
    REQUEST_STATE_LIMIT("1006"),
    PARAMETER_ERR_LIMIT("1007");

    private final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
